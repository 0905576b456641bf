/*
 * Invoking this function object calls openExport on the wrapped EditorModel.
 */
package app.mcut.editor

internal class OpenExportCallback(private val receiver: EditorModel) : () -> Unit {
    override fun invoke() {
        receiver.openExport()
    }
}
