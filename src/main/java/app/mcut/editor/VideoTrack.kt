package app.mcut.editor

/** The video of an export, drawn and encoded one frame at a time. */
interface VideoTrack : AutoCloseable {
    /** Draws and encodes frame [index]; returns the nanoseconds the drawing took. */
    fun append(index: Int): Long

    /** Ends the stream and writes what is left. */
    fun finish()
}
