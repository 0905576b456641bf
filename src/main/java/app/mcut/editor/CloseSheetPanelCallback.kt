/*
 * Invoking this function object also calls closeSheet on the wrapped EditorModel.
 */
package app.mcut.editor

internal class CloseSheetPanelCallback(private val receiver: EditorModel) : () -> Unit {
    override operator fun invoke() {
        receiver.closeSheet()
    }
}
