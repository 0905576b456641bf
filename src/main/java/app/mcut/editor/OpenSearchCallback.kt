/*
 * Invoking this function object calls openSearch on the wrapped EditorModel.
 */
package app.mcut.editor

private class OpenSearchCallback(private val receiver: EditorModel) : () -> Unit {
    override operator fun invoke() {
        receiver.openSearch()
    }
}
