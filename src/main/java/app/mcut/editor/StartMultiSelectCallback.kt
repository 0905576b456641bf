/*
 * Invoking this function object calls startMultiSelect on the wrapped EditorModel.
 */
package app.mcut.editor

internal class StartMultiSelectCallback(private val receiver: EditorModel) : () -> Unit {
    override operator fun invoke() {
        receiver.startMultiSelect()
    }
}
