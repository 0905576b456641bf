/*
 * Invoking this function object calls saveNow on the wrapped EditorModel.
 */
package app.mcut.editor

internal class SaveNowCallback(private val receiver: EditorModel) : () -> Unit {
    override fun invoke() {
        receiver.saveNow()
    }
}
