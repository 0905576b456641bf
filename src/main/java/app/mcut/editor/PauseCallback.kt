/*
 * Invoking this function object calls pause on the wrapped EditorModel.
 */
package app.mcut.editor

private class PauseCallback(private val receiver: EditorModel) : () -> Unit {
    override operator fun invoke() {
        receiver.pause()
    }
}
