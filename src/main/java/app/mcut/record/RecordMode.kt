package app.mcut.record

/**
 * Each picker door takes exactly one of these; see RecordDoor.takes.
 */
enum class RecordMode {
    /** Sound only. */
    Audio,

    /** A screen recording. */
    Screen,
}
