/*
 * Passes the received Boolean flag to timelineChanged on the wrapped EditorModel.
 */
package app.mcut.editor

internal class TimelineChangedCallback(private val receiver: EditorModel) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        receiver.timelineChanged(value)
    }
}
