/*
 * Invoking this function object calls timelineEdited on the wrapped EditorModel.
 */
package app.mcut.editor

private class TimelineEditedCallback(private val receiver: EditorModel) : () -> Unit {
    override operator fun invoke() {
        receiver.timelineEdited()
    }
}
