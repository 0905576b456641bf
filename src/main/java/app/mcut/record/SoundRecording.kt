package app.mcut.record

import android.net.Uri

/** One of mcut's sound recordings in the gallery: its row, its uri, its length and when it was taken. */
data class SoundRecording(
    val id: Long,
    val uri: Uri,
    val seconds: Double,
    val takenMs: Long,
)
