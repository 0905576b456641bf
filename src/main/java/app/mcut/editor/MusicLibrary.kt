package app.mcut.editor

import android.content.Context
import android.util.Log
import java.io.File
import org.json.JSONObject
import uniffi.mcut_ffi.NewMedia

/**
 * A music library bundled with the app. Each track is copied to app storage the first
 * time it is used, and opened in place after that.
 */
object MusicLibrary {
    data class Track(val id: String, val title: String, val mood: String, val file: String, val duration: Double)

    private const val FOLDER = "music"

    @Volatile private var tracks: List<Track>? = null

    /**
     * The volatile read skips the lock once the list is loaded.
     */
    fun tracks(context: Context): List<Track> = tracks ?: synchronized(this) {
        // A missing or malformed library.json is logged and cached as an empty list, so it is
        // never retried.
        tracks ?: runCatching {
            val root = JSONObject(context.assets.open("$FOLDER/library.json").bufferedReader().use { it.readText() })
            val entries = root.getJSONArray("tracks")
            List(entries.length()) { index ->
                entries.getJSONObject(index).run {
                    Track(getString("id"), getString("title"), optString("mood"), getString("file"), getDouble("duration"))
                }
            }
        }.onFailure { Log.w("mcut", "no music library", it) }.getOrDefault(emptyList()).also { tracks = it }
    }

    /** The unpacked file; null if the track is unknown or can't be written out. */
    @Synchronized
    fun file(context: Context, id: String): File? {
        val track = tracks(context).firstOrNull { it.id == id } ?: return null
        val out = File(File(context.filesDir, FOLDER), track.file)
        if (out.isFile) return out
        return runCatching {
            out.parentFile?.mkdirs()
            // Writing to a temporary file and renaming means an interrupted copy never leaves a
            // file the isFile check would accept.
            val tmp = File(out.path + ".tmp")
            context.assets.open("$FOLDER/${track.file}").use { from -> tmp.outputStream().use { from.copyTo(it) } }
            // A failed rename throws, so null is returned and the next call tries again.
            check(tmp.renameTo(out))
            out
        }.onFailure { Log.w("mcut", "can't copy the track $id", it) }.getOrNull()
    }

    /**
     * The track is referred to by its id under kind "library", which the resolver maps back to the
     * unpacked file.
     */
    fun media(track: Track) = NewMedia(
        kind = "audio",
        sourceKind = "library",
        reference = track.id,
        durationSeconds = track.duration,
        width = 0u, height = 0u, hasAudio = true,
    )
}
