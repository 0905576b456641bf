/*
 * Runs saveText with the editor model and its text, clip, saved-text and style states when a
 * DisposableEffect that returned this result is disposed.
 */
package app.mcut.editor

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import uniffi.mcut_ffi.TextStyleRecord

internal class SaveTextOnDispose(
    private val model: EditorModel,
    private val textState: MutableState<String>,
    private val clipIdState: MutableState<String?>,
    private val savedState: MutableState<String>,
    private val styleState: MutableState<TextStyleRecord>,
) : DisposableEffectResult {

    override fun dispose() = saveText(
        model,
        textState,
        clipIdState,
        savedState,
        styleState,
    )
}
