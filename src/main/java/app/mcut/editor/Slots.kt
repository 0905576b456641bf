package app.mcut.editor

// Hands out successive slot indices (0, 1, 2, ...) per mediaId.
internal class Slots {
    private val map = HashMap<String, Int>()

    /**
     * merge stores 1 the first time and adds 1 after that. Subtracting 1 gives 0, 1, 2 for "a",
     * "a", "a".
     */
    fun next(mediaId: String): Int = map.merge(mediaId, 1) { a, b -> a + b }!! - 1
}
