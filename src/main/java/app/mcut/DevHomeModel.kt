/*
 * Holds the state of a developer screen that drives a demo project in the core engine. createDemo
 * swaps in a new engine and timeline, then apply, undo and redo go through run, which records any
 * error message and refreshes the mirrored engine fields. timelineChanged copies playhead,
 * selection and zoom from the timeline, and reads frame stats only when settled. Labels are
 * formatted by the core using the device's default locale tag.
 */
package app.mcut

import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import app.mcut.generated.ToolId

import java.util.Locale

import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.Timeline
import uniffi.mcut_ffi.TimelineStats
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.formatTimecode

/** Core scaffold verification state, separate from the user-facing project flow. */
class DevHomeModel {
    /**
     * Null until createDemo runs, so apply, undo and redo do nothing before then; closed before
     * each replacement.
     */
    private var engine: Engine? = null
    var timeline by mutableStateOf<Timeline?>(null); private set
    var summary by mutableStateOf(""); private set
    var revision by mutableStateOf(0uL); private set
    var canUndo by mutableStateOf(false); private set
    var canRedo by mutableStateOf(false); private set
    var errorMessage by mutableStateOf<String?>(null); private set
    var hasProject by mutableStateOf(false); private set
    var timelineHeight by mutableStateOf(0f); private set
    var playhead by mutableStateOf(0.0); private set
    var selectedClip by mutableStateOf<String?>(null); private set
    var zoomRatio by mutableStateOf(1.0); private set
    var timelineStats by mutableStateOf<TimelineStats?>(null); private set
    private val locale: String get() = Locale.getDefault().toLanguageTag()
    val coreVersion: String = uniffi.mcut_ffi.coreVersion()
    val playheadLabel: String get() = formatTimecode(playhead, locale)
    val zoomLabel: String get() = formatDecimal(zoomRatio, 1u, locale)
    /**
     * FPS is shown with no decimals, drawing and frame times with one; null when no stats are
     * kept.
     */
    val statsValues: Triple<String, String, String>? get() =
        timelineStats?.let { Triple(formatDecimal(it.fps, 0u, locale),
            formatDecimal(it.drawMs, 1u, locale), formatDecimal(it.frameMs, 1u, locale)) }

    /** Replaces the current engine with a demo project titled [title]. */
    fun createDemo(title: String) {
        engine?.close()
        engine = Engine.demo(title); timeline = Timeline(engine!!)
        // Refreshes and syncs the timeline right away so the mirrored fields describe the new
        // engine rather than the closed one.
        timelineStats = null; hasProject = true; refresh(); timelineChanged(settled = true)
    }

    fun apply(tool: ToolId) {
        // Tools act at the playhead last copied by timelineChanged.
        run { it.applyTool(tool.id, playhead) }
    }

    fun undo() = run { it.undo() }

    fun redo() = run { it.redo() }

    fun timelineChanged(settled: Boolean) {
        timeline?.let { timeline ->
            playhead = timeline.playheadSeconds(); selectedClip = timeline.selectedClipId(); zoomRatio = timeline.zoomRatio()
            if (settled) {
                val stats = timeline.stats()
                // A sample with zero frames leaves timelineStats null, but the log line below is
                // still written.
                timelineStats = stats.takeIf { it.frames > 0u }
                Log.i("mcut.timeline", String.format(
                    Locale.ROOT, "timeline: %d frames, %.1f fps, drawing %.2f ms, frame %.2f ms, worst %.2f ms",
                    stats.frames.toInt(), stats.fps, stats.drawMs, stats.frameMs, stats.worstFrameMs))
            }
        }
    }

    private fun run(action: (Engine) -> Unit) {
        val engine = engine ?: return
        // Success clears the message; a failure keeps its message or, lacking one, its toString.
        // refresh runs in both cases.
        errorMessage = try { action(engine); null } catch (error: Exception) { error.message ?: error.toString() }
        refresh()
    }

    private fun refresh() {
        engine?.let {
            summary = it.summary(); revision = it.revision(); canUndo = it.canUndo(); canRedo = it.canRedo()
            timelineHeight = timeline?.preferredHeight() ?: 0f
        }
    }
}
