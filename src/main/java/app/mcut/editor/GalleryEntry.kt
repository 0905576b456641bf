package app.mcut.editor

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Log
import java.io.FileDescriptor

/**
 * An export in progress: a pending video row in the gallery. The encoder writes
 * into [descriptor], and `publish` clears IS_PENDING.
 */
internal class GalleryEntry(
    private val context: Context,
    val uri: Uri,
    private val file: ParcelFileDescriptor
) {
    /** The file behind the pending row. */
    val descriptor: FileDescriptor
        get() = file.fileDescriptor

    /**
     * A descriptor that can't be stat'ed reports 0.
     */
    fun size(): Long = runCatching { file.statSize }.getOrDefault(0L)

    /** Moves the export into the gallery. Returns null — after erasing the partial
     *  row — when that fails. */
    fun publish(): Uri? = runCatching {
        // The file is closed before the row stops being pending; discard closes it again inside
        // runCatching.
        file.close()
        val clear = ContentValues().apply { put(MediaStore.Video.Media.IS_PENDING, 0) }
        // Anything but exactly one updated row throws into onFailure, which erases the partial
        // export.
        check(context.contentResolver.update(uri, clear, null, null) == 1) {
            "the gallery didn't take the video"
        }
        uri
    }.onFailure {
        Log.w("mcut", "saving to the gallery failed", it)
        discard()
    }.getOrNull()

    /** Erases the pending row and its file — for an export that must not remain. */
    fun discard() {
        // Separate runCatching blocks, so a failing close still lets the row be deleted.
        runCatching { file.close() }
        runCatching { context.contentResolver.delete(uri, null, null) }
    }

    companion object {
        fun create(context: Context, name: String): GalleryEntry? {
            val resolver = context.contentResolver
            val row = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, name)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/mcut")
                // A pending row stays hidden from other apps until publish clears it.
                put(MediaStore.Video.Media.IS_PENDING, 1)
            }
            val uri = runCatching { resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row) }
                .onFailure { Log.w("mcut", "the gallery takes no video", it) }
                .getOrNull() ?: return null
            val file = runCatching { resolver.openFileDescriptor(uri, "rw") }.getOrNull()
            if (file == null) {
                // Removes the inserted row when its file can't be opened, so no empty pending
                // entry remains.
                runCatching { resolver.delete(uri, null, null) }
                return null
            }
            return GalleryEntry(context, uri, file)
        }
    }
}
