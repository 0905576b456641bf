package app.mcut.ai

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import app.mcut.editor.EditorModel

/**
 * Closes the [EditorModel] held in [model] when the project screen leaves composition.
 * Reads the holder at dispose time, so the latest model is the one closed.
 */
class EditorModelDisposer(private val model: MutableState<EditorModel?>) :
    DisposableEffectResult {
    override fun dispose() {
        // Does nothing when the holder is empty; the closed model stays in the holder.
        model.value?.close()
    }
}
