package app.mcut.record

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.service.quicksettings.TileService
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import uniffi.mcut_ffi.Failure

/**
 * The recording session, as one object in one process.
 *
 * The state lives here, in app memory, and nowhere on disk. The service writes what happens here
 * and every surface reads it from here.
 */
object Recording {
    const val TAG = "mcut.record"

    sealed interface State {
        data class Running(
            val mode: RecordMode,
            val mic: Boolean,
            val seconds: Double,
            val paused: Boolean,
        ) : State

        data class Saving(
            val mode: RecordMode,
            val seconds: Double,
        ) : State

        data object Idle : State
    }

    var state: State by mutableStateOf(State.Idle)
        private set

    /** A saved recording that nobody has taken yet. */
    var finished: FinishedRecording? by mutableStateOf(null)
        private set

    /** Why the last session or recovery failed, or null. */
    var failure: Failure? by mutableStateOf(null)

    /** How many recording sheets are on screen right now. */
    var sheetsOpen: Int by mutableStateOf(0)
        internal set

    var appVisible: Boolean = false

    /** The surfaces showing right now that take a finished recording; see [DoorEffect]. */
    internal val openDoors = mutableStateListOf<RecordDoor>()

    /** Where the current session was started from; set when recording starts. */
    internal var door: RecordDoor = RecordDoor.Home
        private set

    /** True while a session is running or saving, false only in Idle. */
    val isActive: Boolean get() = state != State.Idle

    /** The system prompt that asks for the screen capture right. */
    fun consentIntent(context: Context): Intent =
        context.getSystemService(MediaProjectionManager::class.java)!!.run {
            // From API 34 on the prompt is configured for the default display.
            if (Build.VERSION.SDK_INT >= 34) createScreenCaptureIntent(MediaProjectionConfig.createConfigForDefaultDisplay())
            else createScreenCaptureIntent()
        }

    /**
     * Hands a consented capture right to the service. A failure to start it is logged and
     * kept in [failure].
     */
    fun start(
        context: Context,
        resultCode: Int,
        data: Intent,
        mode: RecordMode,
        mic: Boolean,
        door: RecordDoor,
    ) {
        // A session already in progress keeps its service.
        if (isActive) return
        // A new attempt clears the last one's failure, so a stale reason doesn't outlive it.
        failure = null
        // This is kept even when the start below throws; only the next start replaces it.
        this.door = door
        try {
            // This can throw, for instance when a foreground service may not be started from the
            // background. The catch turns that into [failure] instead of a crash.
            ContextCompat.startForegroundService(context, RecordService.startIntent(context, resultCode, data, mode, mic))
        } catch (e: Throwable) {
            Log.w(TAG, "can't start the recording service", e)
            failure = failureOf(e)
        }
    }

    /** Asks the recording service to end a running session. */
    fun stop(context: Context) {
        // Only a running session can be stopped: Saving is already ending and Idle has nothing to
        // end.
        if (state !is State.Running) return
        // startService, not startForegroundService: this is a delivery to a service that is
        // already running.
        try {
            context.startService(
                Intent(context, RecordService::class.java).setAction("app.mcut.record.STOP"),
            )
        } catch (e: Throwable) {
            Log.w(TAG, "can't reach the recording service", e)
        }
    }

    // ---------- finished recording, and who takes it ----------

    /** Take the recording, but only if it belongs to this door and the door takes its mode. */
    fun take(door: RecordDoor): FinishedRecording? =
        finished?.takeIf { it.door == door && door.takes(it.mode) }
            ?.also { finished = null }

    /** Drops the finished recording without taking it. */
    fun dismissFinished() { finished = null }

    /** The finished recording, unless a surface that takes it is showing right now. */
    val unclaimed: FinishedRecording?
        get() = finished?.takeUnless { it.door in openDoors && it.door.takes(it.mode) }

    /** Registers [door] as open for as long as the caller is composed. */
    @Composable
    fun DoorEffect(door: RecordDoor) {
        // Keyed on door, so a new door disposes the old entry before adding the new one.
        DisposableEffect(door) {
            // A list, not a set: two surfaces with the same door each add it, and disposing one
            // removes a single entry, so the door stays open while the other is composed.
            openDoors.add(door)
            onDispose { openDoors.remove(door) }
        }
    }

    // ---------- service side ----------

    internal fun running(context: Context, mode: RecordMode, mic: Boolean, seconds: Double, paused: Boolean) {
        // Read before the assignment below, which is what makes the idle edge visible.
        val wasIdle = state is State.Idle
        state = State.Running(mode, mic, seconds, paused)
        // The tile only needs telling when it crosses the idle edge.
        if (wasIdle) refreshTile(context)
    }

    internal fun saving(mode: RecordMode, seconds: Double) {
        // Not an idle edge, so the tile isn't told.
        state = State.Saving(mode, seconds)
    }

    internal fun saved(context: Context, recording: FinishedRecording) {
        // Idle is set before the tile refresh so the tile reads the ended session.
        state = State.Idle
        finished = recording
        refreshTile(context)
    }

    internal fun failed(context: Context, reason: Failure) {
        state = State.Idle
        failure = reason
        refreshTile(context)
    }

    /** A recording recovered after its session ended. */
    internal fun recovered(recording: FinishedRecording) {
        // The session has already ended, so state and the tile are left alone.
        finished = recording
    }

    internal fun recoveryFailed(reason: Failure) {
        failure = reason
    }

    // ---------- contact with the tile ----------
    // Asks the Quick Settings tile to refresh; a failure is ignored.
    private fun refreshTile(context: Context) {
        try {
            TileService.requestListeningState(
                context, ComponentName(context, RecordTileService::class.java),
            )
        } catch (_: Throwable) {}
    }

}
