package app.mcut.editor

import android.content.Context
import android.media.MediaCodec
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.StatFs
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.mcut.R
import app.mcut.record.Recording
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.ExportPlan
import uniffi.mcut_ffi.ExportResolution
import uniffi.mcut_ffi.Failure
import uniffi.mcut_ffi.exportEstimate
import uniffi.mcut_ffi.exportFrameRates
import uniffi.mcut_ffi.exportResolutions
import uniffi.mcut_ffi.exportSpace
import uniffi.mcut_ffi.failureKey

/**
 * Drives an export: the options, the estimate, the progress, the
 * notification and the kept copy.
 */
class ExportController(
    private val context: Context,
    private val engine: Engine,
    private val resolver: MediaResolver,
) {
    val resolutions: List<ExportResolution> = exportResolutions()

    val frameRates: List<UInt> = exportFrameRates()

    /** What the export card shows. */
    sealed interface Phase {
        data object Options : Phase
        data class Running(val progress: Double) : Phase
        data class Done(val result: Exporter.Result) : Phase
        /** The key of the reason a run failed. */
        data class Failed(val reasonKey: String) : Phase
    }

    var phase: Phase by mutableStateOf(Phase.Options)
        private set

    val isRunning: Boolean get() = phase is Phase.Running
    var resolution: String by mutableStateOf(DEFAULT_RESOLUTION)
        private set
    var fps: UInt by mutableStateOf(DEFAULT_FPS)
        private set
    /** The size and, when known, time estimate shown to the user. */
    var estimate: String by mutableStateOf("")
        private set
    /** Resolutions this device cannot encode. */
    var unsupported: Set<String> by mutableStateOf(emptySet())
        private set
    /** The resolution a tap on an unsupported one refused, to be told of. */
    var refused: String? by mutableStateOf(null)
        private set
    /** The space needed, set when Start finds too little free storage. */
    var noSpace: String? by mutableStateOf(null)
        private set
    /** Called when a finished export was saved to the gallery. */
    var onSuccess: () -> Unit = {}

    /** Whether media the project uses cannot be reached. */
    var mediaMissing: Boolean by mutableStateOf(false)

    private val main = Handler(Looper.getMainLooper())
    /**
     * Starts at -1 so the first report, even 0%, reaches the notification.
     */
    private var lastPercent = -1
    private var cancelled = AtomicBoolean(false)

    /** The last finished copy not saved to the gallery, deleted when the
     *  next export starts. */
    private var kept: File? = null

    private val locale: String get() = Locale.getDefault().toLanguageTag()

    /** Resets the card to the options, unless an export is running. */
    fun prepare(mediaMissing: Boolean) {
        if (isRunning) return
        phase = Phase.Options
        refused = null
        noSpace = null
        this.mediaMissing = mediaMissing
        checkEncoder()
        updateEstimate()
    }

    /** Marks the resolutions the device cannot encode and moves the
     *  selection off one of them. */
    private fun checkEncoder() {
        // Support is checked at the current fps; chooseFps does not repeat the check.
        val bad = resolutions.filter { resolution ->
            val plan = engine.exportPlan(resolution.id, fps)
            !Exporter.canEncode(plan.width.toInt(), plan.height.toInt())
        }.mapTo(HashSet()) { it.id }
        unsupported = bad
        // The fallback is the last supported entry in list order; if every resolution is
        // unsupported, the selection stays as it is.
        if (bad.contains(resolution)) {
            resolutions.lastOrNull { it.id !in bad }?.let { chooseResolution(it.id) }
        }
    }

    fun chooseResolution(id: String) {
        if (id in unsupported) {
            refused = id
            return
        }
        refused = null
        resolution = id
        updateEstimate()
    }

    fun chooseFps(value: UInt) {
        fps = value
        updateEstimate()
    }

    private fun updateEstimate() {
        noSpace = null
        val plan = engine.exportPlan(resolution, fps)
        val est = exportEstimate(plan, ExportTimes.speeds(context), locale)
        val time = est.timeText
        estimate = if (time != null) context.getString(R.string.export_estimate_time, est.sizeText, time)
        else context.getString(R.string.export_estimate, est.sizeText)
    }

    /**
     * Checks free space, then exports a snapshot of the project on a
     * background thread.
     */
    fun start() {
        if (isRunning) return
        // If free space cannot be read, the fallback of Long.MAX_VALUE lets the check pass instead
        // of blocking the export.
        val available = runCatching { StatFs(Environment.getExternalStorageDirectory().path).availableBytes }.getOrDefault(Long.MAX_VALUE)
        // room for one copy
        val space = exportSpace(engine.exportPlan(resolution, fps), 1u, available.toULong(), locale)
        if (!space.fits) {
            noSpace = space.neededText
            return
        }
        noSpace = null
        // The export works on a copy built from the project JSON, so edits made while it runs do
        // not reach it; the copy is closed in the finally block.
        val snapshot = Engine.fromJson(engine.projectJson())
        val plan = snapshot.exportPlan(resolution, fps)
        // A fresh token per run, so a cancel only stops this one.
        val token = AtomicBoolean(false)
        // cancel() sets only the token held here, so a late cancel cannot stop a run started after
        // it.
        cancelled = token
        phase = Phase.Running(0.0)
        Exports.running = true
        lastPercent = -1
        // The service's stop action posts cancel() to the main thread, where all state changes
        // happen.
        ExportService.start(context) { main.post { cancel() } }

        val dir = File(context.cacheDir, EXPORTS)
        // The previous kept copy is taken and cleared here on the main thread, then deleted on the
        // worker thread.
        val keep = kept
        val drafting = File(dir, "mcut-export-${UUID.randomUUID()}.mp4")
        kept = null
        thread(name = "mcut-export") {
            keep?.delete()
            dir.mkdirs()
            val outcome: Phase? = try {
                // Progress is posted to the main thread and dropped once this run's token is set.
                val result = Exporter.export(context, snapshot, MediaSet(snapshot, resolver), drafting,
                    "mcut-${System.currentTimeMillis()}.mp4",
                    { value -> main.post { if (!token.get()) progressed(value) } },
                    { token.get() },
                    plan,
                )
                // The divisor has a floor of 0.001 s, so a zero duration gives, for 300 frames,
                // 300000 fps instead of dividing by zero.
                Log.i("mcut", String.format(Locale.ROOT,
                    "export: %d\u00d7%d %d fps, %d frames in %.2f s (%.1f fps), drawing %.2f ms per frame, %d bytes, estimate %d bytes",
                    result.width, result.height, plan.fps.toInt(), result.frames, result.seconds,
                    result.frames / maxOf(result.seconds, 0.001), result.drawMilliseconds, result.bytes,
                    plan.estimatedBytes.toLong()))
                // A cancelled run removes its gallery copy and its draft.
                if (token.get()) {
                    result.galleryUri?.let {
                        runCatching { context.contentResolver.delete(it, null, null) }
                    }
                    drafting.delete()
                    null
                } else {
                    Phase.Done(result)
                }
            } catch (e: Exporter.Cancelled) {
                // A cancelled run yields no outcome, which returns the card to the options.
                null
            } catch (error: Exception) {
                Log.w("mcut", "export failed", error)
                // failureKey may return null, and ERROR_OTHER then stands in for the reason.
                Phase.Failed(failureKey(exportFailure(error)) ?: ERROR_OTHER)
            } finally {
                snapshot.close()
            }
            // A finished copy outside the gallery is kept; anything else
            // is deleted.
            val finished = (outcome as? Phase.Done)
                ?.result
                ?.takeIf { it.galleryUri == null && it.file.isFile }
                ?.file
            if (finished == null) drafting.delete()
            main.post {
                if (finished != null) {
                    // A cancel that lands after the worker finished but before this post still
                    // deletes the finished copy.
                    if (token.get()) finished.delete() else kept = finished
                }
                finished(outcome, plan, token)
            }
        }
    }

    private fun progressed(value: Double) {
        // Progress arriving after the run has ended is ignored.
        if (!isRunning) return
        phase = Phase.Running(value)
        // Progress 0.4567 gives 45; the notification is updated only when the whole percent
        // changes.
        val percent = (value * 100).toInt()
        if (percent != lastPercent) {
            lastPercent = percent
            ExportService.progress(context, percent)
        }
    }

    private fun finished(outcome: Phase?, plan: ExportPlan, flag: AtomicBoolean) {
        // A cancelled run, or one no longer shown as running, changes nothing.
        if (flag.get() || !isRunning) return
        ExportService.stop(context)
        Exports.running = false
        phase = outcome ?: Phase.Options
        // The ended notification is shown only while the app is not visible and the run produced
        // an outcome.
        if (outcome != null && !Recording.appVisible) {
            ExportService.ended(context, outcome is Phase.Done)
        }
        (outcome as? Phase.Done)?.result?.let {
            ExportTimes.record(context, it.seconds, it.frames, it.width, it.height)
            if (it.savedToGallery) onSuccess()
        }
        // Runs after ExportTimes.record, so the time estimate uses the speed just measured.
        updateEstimate()
    }

    fun cancel() {
        if (!isRunning) return
        cancelled.set(true)
        ExportService.stop(context)
        Exports.running = false
        phase = Phase.Options
        updateEstimate()
    }

    /** Retry from a failure, with a fresh render. */
    fun retry() {
        // Leaving the Failed phase first means that, if start() stops for lack of space, the card
        // shows the options with the space needed.
        phase = Phase.Options
        start()
    }

    private companion object {
        const val DEFAULT_RESOLUTION = "1080p"
        val DEFAULT_FPS: UInt = 30u
        const val ERROR_OTHER = "error.other"
        const val EXPORTS = "exports"

        /** Maps an export error to the shared failure by searching its
         *  whole cause chain. */
        fun exportFailure(cause: Throwable): Failure {
            val causes = generateSequence(cause) { it.cause }
            return when {
                // Order matters: a chain holding both a codec error and a no-space IOException
                // maps to Encoder.
                causes.any { it is MediaCodec.CodecException || (it is IllegalStateException && it.message?.contains("encoder") == true) } -> Failure.Encoder
                causes.any { it is IOException && (it.message?.contains("ENOSPC") == true || it.message?.contains("No space") == true) } -> Failure.NoSpace
                causes.any { it is SecurityException } -> Failure.Permission
                else -> Failure.Other
            }
        }
    }
}
