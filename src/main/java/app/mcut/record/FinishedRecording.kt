package app.mcut.record

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

import uniffi.mcut_ffi.NewMedia

/**
 * One take sitting in the gallery, with the door it came out of and how it stopped.
 */
data class FinishedRecording(
    val mode: RecordMode,
    val id: Long,
    val seconds: Double,
    val width: Int,
    val height: Int,
    val hasAudio: Boolean,
    val door: RecordDoor,
    val stopReason: StopReason? = null,
) {
    /**
     * Screen takes live in the video collection and every other mode in audio; [id] is the row
     * within that collection, so [mode] decides which table it names.
     */
    val uri: Uri
        get() {
            val base =
                if (mode == RecordMode.Screen) MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            return ContentUris.withAppendedId(base, id)
        }

    /** The take as the engine's media import reads it. */
    val media: NewMedia
        get() =
            NewMedia(
                if (mode == RecordMode.Screen) "video" else "audio",
                "photos",
                uri.toString(),
                seconds,
                width.toUInt(),
                height.toUInt(),
                hasAudio,
            )
}
