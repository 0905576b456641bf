package app.mcut.record

import android.content.Context
import android.media.projection.MediaProjection
import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * One take: the screen, the sound other apps play and the microphone, each captured into the
 * take's own folder under [root] on one [RecordingClock]. The take owns [projection] from here on.
 */
class Recorder(context: Context, private val projection: MediaProjection, private val mode: RecordMode, mic: Boolean) {
    /** Where this take's files are kept until they are saved. */
    val folder = File(root(context), "take-${System.currentTimeMillis()}")

    private val clock = RecordingClock()
    private var screen: ScreenCapture? = null
    private var sound: PcmCapture? = null
    private var mic: PcmCapture? = null

    init {
        // Marked before anything is written, so a recovery running meanwhile leaves it alone.
        inUse.add(folder)
        try {
            folder.mkdirs()
            if (mode == RecordMode.Screen) screen = ScreenCapture(context, projection, File(folder, "screen.frames"), clock)
            // Capturing what other apps play needs the microphone right as well.
            if (RecordService.hasMicrophone(context)) sound = PcmCapture.playback(projection, File(folder, "sound.pcm"), clock)
            if (mic) this.mic = PcmCapture.microphone(File(folder, "mic.pcm"), clock)
        } catch (e: Exception) {
            // What started is stopped, and a take that never ran leaves no folder.
            runCatching { stop() }
            folder.deleteRecursively()
            inUse.remove(folder)
            throw e
        }
    }

    /** Seconds on the take's own timeline. */
    val seconds: Double get() = clock.elapsedSeconds()

    val paused: Boolean get() = clock.isPaused

    /** The first stream that stopped on its own, or null. */
    val failure: Exception? get() = sound?.failure ?: mic?.failure ?: screen?.failure

    val videoBytes: Long get() = screen?.bytes ?: 0L

    /** The PCM the sound track is encoded from: the two sources mix into one, as long as the longer. */
    val pcmBytes: Long get() = maxOf(sound?.bytes ?: 0L, mic?.bytes ?: 0L)

    /** Stops every stream and the capture right; the take is what they kept. */
    fun stop(): Captured {
        val captured = Captured(mode, seconds, screen?.stop(), sound?.stop(), mic?.stop(), folder)
        projection.stop()
        return captured
    }

    companion object {
        /** Where takes are captured; a folder left here by a killed process is for [RecordingRecovery]. */
        fun root(context: Context): File = File(context.noBackupFilesDir, "recordings")

        /** The take folders a live take or a running save is using. */
        val inUse: MutableSet<File> = ConcurrentHashMap.newKeySet()
    }
}
