package app.mcut.record

import android.Manifest
import android.content.ContentUris
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import app.mcut.ProjectStore
import uniffi.mcut_ffi.NewMedia
import uniffi.mcut_ffi.formatDate
import uniffi.mcut_ffi.nearestAspect
import java.util.Locale
import java.util.TimeZone

/** The sound recordings in permission-scoped storage. */
object SoundRecordings {
    /** Read access to them is a dangerous permission since Android 13. */
    const val READ_PERMISSION = Manifest.permission.READ_MEDIA_AUDIO

    // Remembers whether reading the recordings was refused for good.
    private const val PREFS = "record"
    private const val READ_REFUSED_FOR_GOOD = "readAudioRefusedForGood"

    /** mcut's own sound recordings, the newest first. */
    fun list(context: Context): List<SoundRecording> {
        // The same collection URI is both queried and used as the base of each row's content URI.
        val uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        val columns = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATE_ADDED,
        )
        // Only the recordings in mcut's own folder.
        val selection = "${MediaStore.Audio.Media.RELATIVE_PATH} = ?"
        // RELATIVE_PATH is matched exactly, so the trailing slash is needed and subfolders of
        // Music/mcut/ are not listed.
        val args = arrayOf("${Environment.DIRECTORY_MUSIC}/mcut/")
        // Rows added in the same second are ordered by descending id, so the order stays stable.
        val order = "${MediaStore.Audio.Media.DATE_ADDED} DESC, ${MediaStore.Audio.Media._ID} DESC"
        val recordings = mutableListOf<SoundRecording>()
        // A failing query is logged and yields the rows read so far, possibly none.
        runCatching {
            context.contentResolver.query(uri, columns, selection, args, order).use { cursor ->
                if (cursor == null) return@runCatching
                while (cursor.moveToNext()) {
                    // Column indexes follow the order of `columns`.
                    val id = cursor.getLong(0)
                    recordings += SoundRecording(
                        id = id,
                        uri = ContentUris.withAppendedId(uri, id),
                        seconds = cursor.getLong(1) / 1000.0,
                        // DATE_ADDED is in seconds.
                        takenMs = cursor.getLong(2) * 1000,
                    )
                }
            }
        }.onFailure { Log.w("mcut.record", "can't list the recordings", it) }
        return recordings
    }

    /** The recording as media for a project, or null if it can't be read. */
    fun media(context: Context, uri: Uri): NewMedia? = runCatching {
        // The retriever is released in the finally block even when reading throws.
        val metadata = MediaMetadataRetriever()
        try {
            metadata.setDataSource(context, uri)
            val duration = metadata.number(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val rotation = metadata.number(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            // 90 and 270 degrees swap the sides: 1920x1080 at 90 becomes width 1080, height 1920.
            // Audio-only files read 0 for all three, so they get 0x0.
            val flip = rotation % 180 != 0L
            // A rotated video swaps its width and height.
            val width = metadata.number(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val height = metadata.number(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            NewMedia(
                kind = if (metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) == "yes") "video" else "audio",
                sourceKind = "photos",
                reference = uri.toString(),
                durationSeconds = duration / 1000.0,
                width = (if (flip) height else width).toUInt(),
                height = (if (flip) width else height).toUInt(),
                hasAudio = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) == "yes",
            )
        } finally {
            metadata.release()
        }
    }.onFailure { Log.w("mcut.record", "can't read $uri", it) }.getOrNull()

    /**
     * A missing or non-numeric value reads as 0.
     */
    private fun MediaMetadataRetriever.number(key: Int): Long =
        extractMetadata(key)?.toLongOrNull() ?: 0L

    /** A new project with this recording on its timeline. */
    fun newProject(store: ProjectStore, media: NewMedia): String {
        // The offset is taken at this instant, so daylight saving applies: 7_200_000 ms gives 7200
        // s.
        val now = System.currentTimeMillis()
        return store.create(
            name = formatDate(
                unixSeconds = now / 1000,
                utcOffsetSeconds = TimeZone.getDefault().getOffset(now) / 1000,
                locale = Locale.getDefault().toLanguageTag(),
            ),
            aspect = nearestAspect(media.width, media.height),
            items = listOf(media),
        )
    }

    /**
     * Whether the recordings can be read: always below Android 13, from 13 up only with the
     * permission granted.
     */
    fun readsOlder(context: Context): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            context.checkSelfPermission(READ_PERMISSION) ==
            PackageManager.PERMISSION_GRANTED

    /** Remembers whether reading the recordings was refused for good. */
    fun markReadRefused(context: Context, refusedForGood: Boolean) {
        // apply() saves in the background and doesn't report failure.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putBoolean(READ_REFUSED_FOR_GOOD, refusedForGood).apply()
    }

    /** Whether reading was refused for good and still isn't allowed. */
    fun readRefusedForGood(context: Context): Boolean = !readsOlder(context) &&
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getBoolean(READ_REFUSED_FOR_GOOD, false)
}
