/*
 * Closes the EditorModel when the disposable effect returning this object is disposed.
 */
package app.mcut.editor

import androidx.compose.runtime.DisposableEffectResult

internal class ModelCloseDisposable(private val model: EditorModel) : DisposableEffectResult {
    override fun dispose() {
        model.close()
    }
}
