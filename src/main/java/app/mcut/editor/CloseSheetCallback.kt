/*
 * Invoking this function object calls closeSheet on the wrapped EditorModel.
 */
package app.mcut.editor

private class CloseSheetCallback(private val receiver: EditorModel) : () -> Unit {
    override operator fun invoke() {
        receiver.closeSheet()
    }
}
