/*
 * Passes each received clip id straight to cutTapped on the EditorModel.
 */
package app.mcut.editor

private class CutTappedCallback(private val receiver: EditorModel) : (String) -> Unit {
    override operator fun invoke(clipId: String) {
        receiver.cutTapped(clipId)
    }
}
