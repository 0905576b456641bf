package app.mcut.picker

// Default content type: every item gets null.
internal object GridDefaultKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item shares one content type, null.
     */
    override fun invoke(item: Any?): Any? = null
}
