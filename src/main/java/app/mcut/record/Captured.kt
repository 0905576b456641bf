package app.mcut.record

import android.util.Log
import java.io.File
import org.json.JSONObject

/** What one take produced. */
class Captured(
    val mode: RecordMode,
    val seconds: Double,
    /** The screen recording, if the take had one. */
    val screen: ScreenCapture.Result?,
    val sound: File?,
    val mic: File?,
    val folder: File,
    /** Why the take ended, or null when no reason was given. */
    val stopReason: StopReason? = null,
) {
    /** The same take, stamped with why it ended - the one thing it does not know on its own. */
    fun stoppedFor(reason: StopReason?) = Captured(mode, seconds, screen, sound, mic, folder, reason)

    /** Keeps what this take produced as a record in its folder, naming the files by name only. */
    fun write() {
        val json = JSONObject()
            .put("mode", mode.name)
            .put("seconds", seconds)
            .put("stopReason", stopReason?.name)
            .put("sound", sound?.name)
            .put("mic", mic?.name)
        screen?.let { video ->
            json.put(
                "screen",
                JSONObject()
                    .put("frames", video.frames.file.name)
                    .put("format", MediaFormats.toJson(video.format))
                    .put("count", video.count)
                    .put("firstUs", video.firstUs)
                    .put("lastUs", video.lastUs)
                    .put("width", video.width)
                    .put("height", video.height),
            )
        }
        // Written-then-renamed, so a reader never sees a half file.
        val staging = File(folder, "$MANIFEST.tmp")
        staging.writeText(json.toString())
        // renameTo reports failure as false. check turns that into an IllegalStateException so a
        // take is never silently left without its record.
        check(staging.renameTo(File(folder, MANIFEST))) { "can't keep the recording's record" }
    }

    companion object {
        private const val MANIFEST = "captured.json"

        /** The kept record, or null when there is none or it can't be read. */
        fun read(folder: File): Captured? {
            // Any failure, such as a missing key, malformed JSON or an unknown enum name, makes
            // the whole read return null rather than a partial take.
            return try {
                val file = File(folder, MANIFEST)
                if (!file.isFile) return null
                val json = JSONObject(file.readText())
                val video = json.optJSONObject("screen")?.let {
                    ScreenCapture.Result(
                        frames = EncodedFrames(File(folder, it.getString("frames"))),
                        format = MediaFormats.fromJson(it.getJSONObject("format")),
                        count = it.getInt("count"),
                        firstUs = it.getLong("firstUs"),
                        lastUs = it.getLong("lastUs"),
                        width = it.getInt("width"),
                        height = it.getInt("height"),
                    )
                }
                Captured(
                    mode = RecordMode.valueOf(json.getString("mode")),
                    seconds = json.getDouble("seconds"),
                    screen = video,
                    sound = json.namedFile(folder, "sound"),
                    mic = json.namedFile(folder, "mic"),
                    folder = folder,
                    stopReason = json.optString("stopReason").takeIf { it.isNotEmpty() && !json.isNull("stopReason") }
                        ?.let(StopReason::valueOf),
                )
            } catch (e: Throwable) {
                Log.w("mcut.record", "can't read the recording kept in $folder", e)
                null
            }
        }

        /** The file named under [key], when the name is set and the file exists in [folder]. */
        private fun JSONObject.namedFile(folder: File, key: String) =
            optString(key).takeIf { it.isNotEmpty() && !isNull(key) }?.let { File(folder, it) }?.takeIf(File::isFile)
    }
}
