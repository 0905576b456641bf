/*
 * Forwards each list of NewMedia items it receives to picked on the EditorModel.
 */
package app.mcut.editor

import uniffi.mcut_ffi.NewMedia

private class PickedCallback(private val receiver: EditorModel) : (List<NewMedia>) -> Unit {
    override operator fun invoke(items: List<NewMedia>) {
        receiver.picked(items)
    }
}
