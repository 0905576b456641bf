package app.mcut.editor

import androidx.compose.runtime.DisposableEffectResult

private class ModelCloseDisposable(private val model: EditorModel) : DisposableEffectResult {
    override fun dispose() {
        // Closes the model when the effect leaves composition or its keys change.
        model.close()
    }
}
