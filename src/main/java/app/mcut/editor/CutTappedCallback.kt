package app.mcut.editor

/**
 * Passes the String argument unchanged to EditorModel.cutTapped.
 */
private class CutTappedCallback(private val receiver: EditorModel) : (String) -> Unit {
    override operator fun invoke(p1: String) {
        receiver.cutTapped(p1)
    }
}
