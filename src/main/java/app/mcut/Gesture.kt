package app.mcut

/** What one touch has resolved to. */
internal enum class Gesture {
    /**
     * The touch has not resolved to any gesture yet.
     */
    Undecided,
    Held,
    Drag,
    /** A second finger landed. */
    Pinch,
    Reorder,
}
