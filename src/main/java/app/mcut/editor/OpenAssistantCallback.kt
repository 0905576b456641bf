/*
 * Invoking this function object calls openAssistant on the wrapped EditorModel.
 */
package app.mcut.editor

internal class OpenAssistantCallback(private val receiver: EditorModel) : () -> Unit {
    override operator fun invoke() {
        receiver.openAssistant()
    }
}
