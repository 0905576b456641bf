package app.mcut.editor

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import app.mcut.ProjectStore
import app.mcut.R
import app.mcut.TimelineHandle
import app.mcut.account.Sync
import app.mcut.ai.AssistantChat
import app.mcut.ai.AssistantSettings
import app.mcut.ai.OnDeviceModel
import app.mcut.generated.McutIcons
import app.mcut.generated.ToolId
import java.io.File
import java.nio.ByteBuffer
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import uniffi.mcut_ffi.CoreException
import uniffi.mcut_ffi.DecodedAudio
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.FrameFormat
import uniffi.mcut_ffi.HistoryItem
import uniffi.mcut_ffi.MaskRecord
import uniffi.mcut_ffi.NewMedia
import uniffi.mcut_ffi.PausesRemoved
import uniffi.mcut_ffi.SceneFrame
import uniffi.mcut_ffi.Timeline
import uniffi.mcut_ffi.TrimFrame
import uniffi.mcut_ffi.TransformRecord
import uniffi.mcut_ffi.chromaForColor
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.gestureTransform
import uniffi.mcut_ffi.searchTools

/**
 * One open project in the editor: the engine and its timeline, what the screen shows of them
 * (re-read after every revision), the open sheet, search, selection and work in progress, and
 * the saving. Opening a project that can't be read throws.
 */
class EditorModel(internal val context: Context, private val store: ProjectStore, projectId: String) {
    /** The project's id; it changes when a sync conflict moves this device's work to a copy. */
    var projectId: String = projectId
        private set
    val engine: Engine = store.open(projectId)
    val timeline = Timeline(engine)
    val timelineHandle = TimelineHandle()
    val resolver = MediaResolver(context, store.folder(projectId))
    val exporter = ExportController(context, engine, resolver)
    /** The project's own folder, where imported files live. */
    val folder: File get() = store.folder(projectId)
    /** The media the preview reads; replaced when the media is checked again. */
    internal var media = MediaSet(engine, resolver)
        private set

    /** What the editor can show over the project. */
    sealed class Sheet(val scrollsItself: Boolean = false) {
        data class Speed(val clipId: String, val curve: Boolean) : Sheet()
        data class Volume(val clipId: String) : Sheet()
        data class Text(val clipId: String?) : Sheet()
        data object Music : Sheet(true)
        data object Format : Sheet()
        data object Background : Sheet()
        data class Transition(val clipId: String) : Sheet()
        data class Filter(val clipId: String) : Sheet()
        data class Adjust(val clipId: String) : Sheet(true)
        data class Animation(val clipId: String) : Sheet()
        data class Blend(val clipId: String) : Sheet()
        data class Effects(val clipId: String?) : Sheet(true)
        data class Mask(val clipId: String) : Sheet()
        data class Chroma(val clipId: String) : Sheet()
        data class Voice(val clipId: String) : Sheet()
        data class Beats(val clipId: String) : Sheet()
        data object Captions : Sheet()
        data object Assistant : Sheet(true)
        data object History : Sheet(true)
        data object Export : Sheet()
    }

    /** What the media picker adds. */
    enum class Picking { Media, Overlay }

    /** How an analysis of a clip's sound came out. */
    sealed interface Analysis<out T> {
        data class Found<T>(val value: T) : Analysis<T>
        data object None : Analysis<Nothing>
        data object ReadFailed : Analysis<Nothing>
        data object Cancelled : Analysis<Nothing>
    }

    var revision by mutableStateOf(0uL)
        private set
    var name by mutableStateOf("")
        private set
    var duration by mutableDoubleStateOf(0.0)
        private set
    var playhead by mutableDoubleStateOf(0.0)
        private set
    var isPlaying by mutableStateOf(false)
        private set
    var locale by mutableStateOf(Locale.getDefault().toLanguageTag())
        private set
    var aspectRatio by mutableFloatStateOf(9f / 16f)
        private set
    var timelineHeight by mutableFloatStateOf(timeline.preferredHeight())
        private set

    var haptics: Haptics? = null
    var sheet by mutableStateOf<Sheet?>(null)
    var searching by mutableStateOf(false)
        private set
    var searchQuery by mutableStateOf("")
        private set
    var searchResults by mutableStateOf<List<ToolId>>(emptyList())
        private set
    var picking by mutableStateOf<Picking?>(null)
    var recordSheet by mutableStateOf(false)
    /** A sound recording handed to the editor, waiting for the music sheet. */
    var freshRecording by mutableStateOf<Long?>(null)
    var modelQuestion by mutableStateOf<ModelQuestion?>(null)
    /** The title (a string resource) of the work in progress, while some runs. */
    var working by mutableStateOf<Int?>(null)
        private set
    var workNote by mutableStateOf<String?>(null)
    var workProgress by mutableStateOf<Float?>(null)
    /** Whether the rename dialog is open. */
    var renaming by mutableStateOf(false)

    var multiSelect by mutableStateOf(false)
        private set
    var marked by mutableStateOf<List<String>>(emptyList())
        private set
    var dock by mutableStateOf<List<DockEntry>>(emptyList())
        private set
    /** Names the tool set the dock shows, so its scroll starts over when the set changes. */
    var tools by mutableStateOf("root")
        private set
    var selectedClip by mutableStateOf<String?>(null)
        private set
    var assistantKind by mutableStateOf<AssistantSettings.Kind?>(null)
        private set
    var assistant by mutableStateOf<AssistantChat?>(null)
        private set
    /** Whether the selected clip has a keyframe at the playhead; null when it can't have one there. */
    var keyframeHere by mutableStateOf<Boolean?>(null)
        private set
    var canUndo by mutableStateOf(false)
        private set
    var canRedo by mutableStateOf(false)
        private set

    var saveFailed by mutableStateOf(false)
        private set
    var mediaMissing by mutableStateOf(false)
        private set
    var toast by mutableStateOf<Toast?>(null)
        private set
    var trimImage by mutableStateOf<ImageBitmap?>(null)
        private set
    var preview by mutableStateOf<ImageBitmap?>(null)
        private set
    /** The selected layer's corners on the preview, in dp. */
    var outline by mutableStateOf<List<Offset>>(emptyList())
        private set
    /** The mask being edited, as a polyline on the preview, in dp. */
    var maskOutline by mutableStateOf<List<Offset>>(emptyList())
        private set
    var guideX by mutableStateOf(false)
        private set
    var guideY by mutableStateOf(false)
        private set
    /** While set, a tap on the preview picks the chroma key's colour. */
    var chromaPicking by mutableStateOf(false)
        private set

    var onMoved: ((String) -> Unit)? = null
    var onCaptionsSettings: (() -> Unit)? = null

    private val main = Handler(Looper.getMainLooper())
    private val scope = MainScope()
    /** Decodes and renders off the main thread, one job at a time. */
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "mcut-editor") }
    private var favorites by mutableStateOf(FavoriteTools.load(context))
    private var playback: Playback? = null
    private var savedRevision: ULong? = null
    /** The revision whose undo history is on disk. */
    private var historyRevision: ULong? = null
    private val saveLater = Runnable { save(false) }
    private var closed = false
    private val still = AtomicInteger()
    private var trimShown: TrimFrame? = null
    private var workToken: AtomicBoolean? = null
    private var previewWidth = 0f
    private var previewHeight = 0f
    private var gestureClip: String? = null
    private var startTransform: TransformRecord? = null
    private var startMask: MaskRecord? = null

    init {
        savedRevision = engine.revision()
        historyRevision = savedRevision
        mediaMissing = media.missing().isNotEmpty()
        assistantKind = AssistantSettings.getKind()
        // The on-device model is checked as the editor opens, and the assistant follows its answer.
        OnDeviceModel.check(scope)
        scope.launch { snapshotFlow { OnDeviceModel.status }.collect { assistantKind = AssistantSettings.getKind() } }
        Sync.opened(projectId, ::conflict)
        reload()
        showStill()
    }

    // -- edits and saving ------------------------------------------------------------------

    /** Runs one change on the engine; a refused one is told in a toast. Then re-reads the state. */
    fun edit(change: (Engine) -> Unit) {
        if (closed) return
        try {
            change(engine)
        } catch (e: CoreException) {
            say((e as? CoreException.Refused)?.key ?: e.key())
        }
        reload()
        showStill()
    }

    /** Ends a slider or gesture drag, so its steps count as one edit. */
    fun endDragging() = edit { it.endDragging() }

    /** Saves the project and its undo history. */
    fun saveWithHistory() = save(true)

    /** Saves what is waiting to be saved now instead of a moment later. */
    fun saveNow() = save(false)

    /** Tries again after a failed save. */
    fun retrySave() {
        savedRevision = null
        save(true)
    }

    /** Back in front: media may have gone or come back, and the assistant may have changed. */
    fun foregrounded() {
        if (closed) return
        media = MediaSet(engine, resolver)
        mediaMissing = media.missing().isNotEmpty()
        locale = Locale.getDefault().toLanguageTag()
        assistantKind = AssistantSettings.getKind()
        reload()
        showStill()
    }

    /** Stops, saves what is left and lets the project go. */
    fun close() {
        if (closed) return
        pause()
        saveWithHistory()
        closed = true
        Sync.closed(projectId)
        assistant?.stop()
        scope.cancel()
        worker.shutdown()
    }

    private fun scheduleSave() {
        main.removeCallbacks(saveLater)
        main.postDelayed(saveLater, SAVE_DELAY_MS)
    }

    /** Writes the project (and its history) on the store's thread, in the order saves are asked. */
    private fun save(history: Boolean) {
        main.removeCallbacks(saveLater)
        val current = engine.revision()
        if (closed || current == savedRevision && (!history || current == historyRevision)) return
        savedRevision = current
        val id = projectId
        val json = engine.projectJson()
        val historyJson = if (history) engine.historyJson() else null
        store.post {
            val ok = runCatching { store.save(id, json, historyJson) }.isSuccess
            main.post {
                saveFailed = !ok
                if (ok && history) historyRevision = current
                if (ok) Sync.saved(id) else if (savedRevision == current) savedRevision = null
            }
        }
    }

    /**
     * Another device saved this project while it was open: this device's work moves to a copy of
     * its own and the project takes the account's version.
     */
    private fun conflict(json: String, revision: Long) {
        if (closed) return
        val old = projectId
        val copy = UUID.randomUUID().toString()
        engine.renameCopy(context.getString(R.string.sync_your_copy, name))
        val work = engine.projectJson()
        projectId = copy
        resolver.folder = folder
        savedRevision = engine.revision()
        store.post {
            store.folder(old).copyRecursively(store.folder(copy))
            store.dropSync(copy)
            store.dropHistory(copy)
            store.save(copy, work)
            store.save(old, json)
            store.dropHistory(old)
            Sync.acceptServer(old, revision)
        }
        Sync.closed(old)
        Sync.opened(copy, ::conflict)
        reload()
        onMoved?.invoke(copy)
    }

    /** Re-reads what the screen shows from the engine and the timeline. */
    private fun reload() {
        revision = engine.revision()
        name = engine.info().name
        duration = engine.durationSeconds()
        canUndo = engine.canUndo()
        canRedo = engine.canRedo()
        val output = engine.outputInfo()
        aspectRatio = output.width.toFloat() / output.height.toFloat().coerceAtLeast(1f)
        playhead = timeline.playheadSeconds()
        selectedClip = timeline.selectedClipId()?.takeIf { engine.clipDetail(it) != null }
        marked = if (multiSelect) timeline.markedClipIds() else emptyList()
        val clip = selectedClip
        val entries = if (multiSelect) engine.multiSelectDock(marked) else engine.dock(clip ?: "", playhead, favorites)
        dock = entries.mapNotNull { t -> ToolId.fromId(t.id)?.let { DockEntry(it, t.on, t.enabled, t.reasonKey) } }
        tools = if (multiSelect) "marked" else clip?.let { engine.clipDetail(it)?.kind } ?: "root"
        keyframeHere = clip?.let { engine.clipMotion(it, playhead) }?.takeIf { it.playheadInside }?.keyframeHere
        outline = if (clip == null || previewWidth <= 0f) emptyList()
        else engine.layerFrames(playhead, previewWidth, previewHeight).firstOrNull { it.clipId == clip }?.corners.points()
        val masked = (sheet as? Sheet.Mask)?.clipId
        maskOutline = if (masked == null || previewWidth <= 0f) emptyList()
        else engine.maskOutline(masked, playhead, previewWidth, previewHeight).points()
        if (revision != savedRevision) scheduleSave()
    }

    private fun List<Float>?.points(): List<Offset> = orEmpty().chunked(2).filter { it.size == 2 }.map { Offset(it[0], it[1]) }

    // -- sheets, search and tools ----------------------------------------------------------

    fun closeSheet() {
        sheet = null
        chromaPicking = false
        maskOutline = emptyList()
    }

    fun openSearch() {
        searching = true
        search("")
    }

    fun search(query: String) {
        searchQuery = query
        searchResults = if (query.isBlank()) emptyList()
        else searchTools(query, ToolId.entries.map { context.getString(it.titleRes) }).mapNotNull(ToolId::fromId)
    }

    fun closeSearch() {
        searching = false
        search("")
    }

    /**
     * Whether a search result can be used now: a dock tool when it is enabled, a tool no dock
     * holds when the engine doesn't refuse it.
     */
    fun canUse(tool: ToolId): Boolean = dock.firstOrNull { it.tool == tool }?.enabled
        ?: (tool.toolbar == null && engine.toolRefusal(tool.id, selectedClip ?: "", playhead) == null)

    fun useResult(tool: ToolId) {
        closeSearch()
        use(tool)
    }

    fun isFavorite(tool: ToolId): Boolean = tool.id in favorites

    fun toggleFavorite(tool: ToolId) {
        favorites = FavoriteTools.toggle(context, tool.id)
        reload()
    }

    /** Runs a tool: a disabled one tells why; others open their sheet or picker, or edit at once. */
    fun use(tool: ToolId) {
        val entry = dock.firstOrNull { it.tool == tool }
        if (entry != null && !entry.enabled) {
            say(entry.reasonKey ?: "error.edit")
            return
        }
        when (tool) {
            ToolId.AddMedia, ToolId.AddClip -> pick(Picking.Media)
            ToolId.AddOverlay -> pick(Picking.Overlay)
            ToolId.AddText -> sheet = Sheet.Text(null)
            ToolId.AddMusic -> sheet = Sheet.Music
            ToolId.AddEffect -> sheet = Sheet.Effects(null)
            ToolId.AddCaptions -> sheet = Sheet.Captions
            ToolId.SetAspect -> sheet = Sheet.Format
            ToolId.SetBackground -> sheet = Sheet.Background
            ToolId.RenameProject -> renaming = true
            else -> if (multiSelect) edit { it.applyToolToClips(tool.id, marked) }
            else selectedClip?.let { clipTool(tool, it) } ?: say("dock.mark_first")
        }
    }

    private fun pick(what: Picking) {
        pause()
        picking = what
    }

    private fun clipTool(tool: ToolId, id: String) {
        sheet = when (tool) {
            ToolId.SetSpeed -> Sheet.Speed(id, false)
            ToolId.SetSpeedCurve -> Sheet.Speed(id, true)
            ToolId.SetVolume, ToolId.SetFade -> Sheet.Volume(id)
            ToolId.SetText, ToolId.SetTextStyle, ToolId.SetCaptionStyle -> Sheet.Text(id)
            ToolId.SetTransition -> Sheet.Transition(id)
            ToolId.SetFilter -> Sheet.Filter(id)
            ToolId.SetAdjust -> Sheet.Adjust(id)
            ToolId.SetAnimation -> Sheet.Animation(id)
            ToolId.SetBlend, ToolId.SetOpacity -> Sheet.Blend(id)
            ToolId.SetEffect -> Sheet.Effects(id)
            ToolId.SetMask -> Sheet.Mask(id)
            ToolId.SetChromaKey -> Sheet.Chroma(id)
            ToolId.SetVoiceEffect -> Sheet.Voice(id)
            ToolId.SetBeats -> Sheet.Beats(id)
            else -> {
                // One-shot clip tools: split, delete, duplicate, freeze, reverse, denoise, ducking.
                edit { e ->
                    when (tool) {
                        ToolId.Freeze -> e.freeze(id, playhead)
                        ToolId.SetReverse -> e.setReverse(id, !e.isReversed(id))
                        ToolId.SetNoiseReduction -> e.setNoiseReduction(id, e.clipSound(id)?.denoise != true)
                        ToolId.SetDucking -> e.setDucking(id, e.clipSound(id)?.duck != true)
                        ToolId.SetKeyframe, ToolId.RemoveKeyframe -> e.toggleKeyframe(id, playhead)
                        else -> e.applyToolTo(tool.id, id, playhead)
                    }
                }
                return
            }
        }
    }

    /** Media chosen in the picker: added to the main track, or one overlay at the playhead. */
    fun picked(items: List<NewMedia>) {
        val overlay = picking == Picking.Overlay
        picking = null
        if (items.isEmpty()) return
        edit { e ->
            if (overlay) timeline.select(e.addOverlay(items.first(), playhead)) else e.addMedia(items)
        }
    }

    fun rename(newName: String) {
        val clean = newName.trim()
        if (clean.isEmpty()) return
        renaming = false
        edit { it.rename(clean) }
    }

    fun openExport() {
        pause()
        exporter.prepare(mediaMissing)
        sheet = Sheet.Export
    }

    fun openAssistant() {
        val kind = assistantKind ?: return
        if (assistant?.kind != kind) assistant = AssistantChat(context, kind, engine, scope) { reload(); showStill() }
        sheet = Sheet.Assistant
    }

    fun showHistory() {
        sheet = Sheet.History
    }

    // -- selection -------------------------------------------------------------------------

    fun select(clipId: String?) {
        timeline.select(clipId)
        reload()
        timelineHandle.requestFrame()
    }

    fun startMultiSelect() {
        closeSheet()
        multiSelect = true
        timeline.setMultiSelect(true)
        reload()
        timelineHandle.requestFrame()
    }

    fun endMultiSelect() {
        multiSelect = false
        timeline.setMultiSelect(false)
        reload()
        timelineHandle.requestFrame()
    }

    // -- undo ------------------------------------------------------------------------------

    fun undo() = edit { it.undo() }

    fun redo() = edit { it.redo() }

    /** A two-finger tap. */
    fun gestureUndo() {
        if (!canUndo) return
        undo()
        toast(context.getString(R.string.editor_undo), McutIcons.undo)
    }

    /** A three-finger tap. */
    fun gestureRedo() {
        if (!canRedo) return
        redo()
        toast(context.getString(R.string.editor_redo), McutIcons.redo)
    }

    /** The undo history, oldest first. */
    fun historyItems(): List<HistoryItem> = engine.history()

    /** Undoes the edit at [index] of [historyItems] and every later one. */
    fun undoHistory(index: Int) {
        val steps = historyItems().size - index
        if (steps > 0) edit { it.undoSteps(steps.toUInt()) }
    }

    fun toggleKeyframe() {
        val id = selectedClip ?: return
        edit { it.toggleKeyframe(id, playhead) }
    }

    // -- playback and the timeline ---------------------------------------------------------

    fun togglePlay() = if (isPlaying) pause() else play()

    private fun play() {
        if (closed || duration <= 0.0) return
        val from = if (playhead >= duration - END_SLACK) 0.0 else playhead
        val (width, height) = stillSize()
        playback = Playback(engine, media, width, height).also {
            it.listener = listener
            it.play(from)
        }
        isPlaying = true
    }

    fun pause() {
        playback?.release()
        playback = null
        if (!isPlaying) return
        isPlaying = false
        showStill()
    }

    private val listener = object : Playback.Listener {
        override fun onFrame(frame: Playback.Frame) {
            main.post { if (isPlaying) preview = frame.image }
        }

        override fun onPosition(seconds: Double) {
            main.post {
                if (!isPlaying) return@post
                timeline.setPlayhead(seconds)
                playhead = seconds
                timelineHandle.requestFrame()
            }
        }

        override fun onEnded() {
            main.post { pause() }
        }
    }

    /** Moves the playhead and shows the frame there. */
    private fun seekTo(seconds: Double) {
        timeline.setPlayhead(seconds)
        reload()
        showStill()
        timelineHandle.requestFrame()
    }

    /** The timeline has drawn (false) or gone quiet (true): the playhead, selection or trim may have moved. */
    fun timelineChanged(idle: Boolean) {
        if (closed) return
        val before = playhead
        reload()
        if (!isPlaying && (idle || playhead != before)) showStill()
        val trim = timeline.trimFrame()
        if (trim == null) {
            trimShown = null
            trimImage = null
        } else if (trim != trimShown) {
            trimShown = trim
            val (width, height) = stillSize()
            worker.execute {
                val image = runCatching {
                    resolver.resolve(trim.sourceKind, trim.reference)?.frame(trim.sourceSeconds, max(width, height))
                }.getOrNull()?.asImageBitmap()
                main.post { if (trimShown == trim) trimImage = image }
            }
        }
    }

    /** A drag, trim or reorder on the timeline changed the project. */
    fun timelineEdited() {
        reload()
        showStill()
    }

    /** A tap on the selected clip at the playhead line asks to cut it there. */
    fun cutTapped(clipId: String) = edit { it.applyToolTo(ToolId.Split.id, clipId, playhead) }

    /** The space left for the timeline, in dp. */
    fun fitTimeline(height: Float) {
        timelineHeight = timeline.fittedHeight(height)
    }

    fun editorResized(height: Dp) = fitTimeline(height.value)

    // -- the preview -----------------------------------------------------------------------

    fun previewResized(width: Float, height: Float) {
        previewWidth = width
        previewHeight = height
        reload()
        showStill()
    }

    fun previewTapped(x: Float, y: Float) {
        if (chromaPicking) pickChroma(x, y)
        else if (previewWidth > 0f) select(engine.layerAt(playhead, x, y, previewWidth, previewHeight).ifEmpty { null })
    }

    /** A double tap on a text opens it for editing. */
    fun previewDoubleTapped(x: Float, y: Float) {
        if (previewWidth <= 0f) return
        val id = engine.layerAt(playhead, x, y, previewWidth, previewHeight).ifEmpty { return }
        if (engine.textDetail(id) == null) return
        select(id)
        sheet = Sheet.Text(id)
    }

    /** A move, pinch or twist begins on the preview: it moves the selected layer, or its mask while the mask sheet is open. */
    fun transformBegan(): Boolean {
        pause()
        val id = selectedClip ?: return false
        startMask = (sheet as? Sheet.Mask)?.takeIf { it.clipId == id }?.let { engine.clipMask(id) }
        if (startMask == null) startTransform = engine.clipTransform(id, playhead) ?: return false
        gestureClip = id
        return true
    }

    /** The gesture so far, in dp and degrees from where it began. */
    fun transformChanged(dx: Float, dy: Float, scale: Float, rotation: Float) {
        val id = gestureClip ?: return
        val mask = startMask
        if (mask != null) {
            edit { it.setMask(id, it.gestureMask(id, mask, playhead, previewWidth, previewHeight, dx, dy, scale, rotation), true) }
            return
        }
        val start = startTransform ?: return
        val moved = gestureTransform(start, dx / previewWidth, dy / previewHeight, scale, rotation)
        guideX = moved.snappedX
        guideY = moved.snappedY
        edit { it.setTransform(id, moved.transform, true, playhead) }
    }

    fun transformEnded() {
        if (gestureClip != null) endDragging()
        gestureClip = null
        startTransform = null
        startMask = null
        guideX = false
        guideY = false
    }

    fun startChromaPick() {
        chromaPicking = true
    }

    /** Keys out the colour under a tap on the preview. */
    private fun pickChroma(x: Float, y: Float) {
        chromaPicking = false
        val id = (sheet as? Sheet.Chroma)?.clipId ?: selectedClip ?: return
        val bitmap = preview?.asAndroidBitmap() ?: return
        if (previewWidth <= 0f) return
        val px = (x / previewWidth * bitmap.width).toInt().coerceIn(0, bitmap.width - 1)
        val py = (y / previewHeight * bitmap.height).toInt().coerceIn(0, bitmap.height - 1)
        val color = String.format(Locale.ROOT, "#%06X", bitmap.getPixel(px, py) and 0xFFFFFF)
        edit { it.setChromaKey(id, chromaForColor(color, it.clipChroma(id)), false) }
    }

    /** The engine has no "no key": a key of no strength keys nothing out. */
    fun removeChroma(clipId: String) = edit { e ->
        e.clipChroma(clipId)?.let { e.setChromaKey(clipId, it.copy(strength = 0f), false) }
    }

    /** Plays the stretch of a clip its in or out animation covers. */
    fun previewAnimation(clipId: String, which: String) {
        val detail = engine.clipDetail(clipId) ?: return
        val motion = engine.clipMotion(clipId, playhead) ?: return
        val seconds = (if (which == "in") motion.animationIn else motion.animationOut)?.seconds ?: return
        pause()
        seekTo(if (which == "in") detail.startSeconds else detail.startSeconds + detail.durationSeconds - seconds)
        play()
        main.postDelayed({ if (isPlaying) pause() }, (seconds * 1000).roundToInt().toLong())
    }

    /** The time a clip's thumbnails show: the playhead when it is over the clip, else the clip's start. */
    fun clipFrameTime(clipId: String): Double {
        val detail = engine.clipDetail(clipId) ?: return playhead
        return if (playhead >= detail.startSeconds && playhead < detail.startSeconds + detail.durationSeconds) playhead
        else detail.startSeconds
    }

    /** Renders the frame at the playhead into [preview] off the main thread; only the newest ask is drawn. */
    private fun showStill() {
        if (closed || isPlaying) return
        val ask = still.incrementAndGet()
        val seconds = playhead
        val (width, height) = stillSize()
        worker.execute {
            if (still.get() != ask) return@execute
            val image = runCatching { renderStill(engine, media, seconds, width, height).toBitmap(width, height) }
                .getOrNull() ?: return@execute
            main.post { if (still.get() == ask && !isPlaying) preview = image }
        }
    }

    /** The preview's size in pixels; a small frame of the project's shape until it is laid out. */
    private fun stillSize(): Pair<Int, Int> {
        val density = context.resources.displayMetrics.density
        if (previewWidth > 0f) {
            return max(2, (previewWidth * density).roundToInt()) to max(2, (previewHeight * density).roundToInt())
        }
        return STILL_WIDTH to max(2, (STILL_WIDTH / aspectRatio).roundToInt())
    }

    // -- work on a clip's media ------------------------------------------------------------

    /**
     * Runs [task] off the main thread under [title], which the screen shows with a cancel button;
     * [done] gets its result on the main thread, with whether it was cancelled.
     */
    internal fun <T> runWork(@StringRes title: Int, task: () -> T, done: (T?, Boolean) -> Unit) {
        val token = AtomicBoolean(false)
        workToken = token
        working = title
        workNote = null
        workProgress = null
        worker.execute {
            val result = runCatching(task).getOrNull()
            main.post {
                if (workToken === token) {
                    workToken = null
                    working = null
                }
                done(result, token.get())
            }
        }
    }

    fun cancelWork() {
        workToken?.set(true)
        workToken = null
        working = null
    }

    /** Decodes a clip's sound, then lets the engine analyse it. */
    private fun <T> analyze(clipId: String, done: (Analysis<T>) -> Unit, apply: (DecodedAudio) -> Analysis<T>) {
        val request = engine.analysisRequest(clipId) ?: return done(Analysis.None)
        val input = media[request.mediaId] ?: return done(Analysis.ReadFailed)
        runWork(R.string.audio_analyzing, {
            AudioReader(input).use { it.read(request.sourceStartSeconds, request.sourceEndSeconds, request.mediaId) }
        }) { audio, cancelled ->
            done(
                when {
                    cancelled -> Analysis.Cancelled
                    audio == null || closed -> Analysis.ReadFailed
                    else -> {
                        // edit tells a refusal and reloads, as for any other edit.
                        var result: Analysis<T> = Analysis.Cancelled
                        edit { result = apply(audio) }
                        result
                    }
                },
            )
        }
    }

    fun normalizeVolume(clipId: String, done: (Analysis<Float>) -> Unit) =
        analyze(clipId, done) { Analysis.Found(engine.normalizeVolume(clipId, it)) }

    fun removeSilences(clipId: String, done: (Analysis<PausesRemoved>) -> Unit) = analyze(clipId, done) {
        val removed = engine.removeSilences(clipId, it, MIN_SILENCE_SECONDS)
        if (removed.count == 0u) Analysis.None else Analysis.Found(removed)
    }

    fun findBeats(clipId: String, done: (Analysis<UInt>) -> Unit) = analyze(clipId, done) {
        val count = engine.findBeats(clipId, it)
        if (count == 0u) Analysis.None else Analysis.Found(count)
    }

    /** Moves the cuts of the main track onto the music clip's beats. */
    fun cutToBeats(clipId: String) {
        var moved: UInt? = null
        edit { moved = it.beatMontage(clipId).changed }
        val changed = moved ?: return
        toast(
            if (changed == 0u) context.getString(R.string.beats_already_fit)
            else context.getString(R.string.beats_cuts_moved, formatDecimal(changed.toDouble(), 0u, locale)),
        )
    }

    fun applyLookToAll(sourceClip: String) {
        var count: UInt? = null
        edit { count = it.applyLookToAll(sourceClip).changed }
        val applied = count ?: return
        toast(context.getString(R.string.look_applied_count, formatDecimal(applied.toDouble(), 0u, locale)))
    }

    /** Adds an effect at the playhead and opens it. */
    fun addEffect(effect: String) {
        var added: String? = null
        edit { added = it.addEffect(effect, playhead).createdIds.firstOrNull() }
        added?.let {
            select(it)
            sheet = Sheet.Effects(it)
        }
    }

    internal fun toast(text: String, icon: ImageVector? = null) {
        val shown = Toast(icon, text)
        toast = shown
        main.postDelayed({ if (toast === shown) toast = null }, TOAST_MS)
    }

    /** Tells the text of an engine key, or the generic edit error. */
    private fun say(key: String) = toast(stringForKey(context, key) ?: context.getString(R.string.error_edit))

    private companion object {
        const val SAVE_DELAY_MS = 800L
        const val TOAST_MS = 2500L
        const val END_SLACK = 0.05
        const val STILL_WIDTH = 360
        const val MIN_SILENCE_SECONDS = 0.5
    }
}

/** One tool of the dock: [enabled] false keeps it shown, with [reasonKey] telling why it can't run. */
data class DockEntry(val tool: ToolId, val on: Boolean, val enabled: Boolean, val reasonKey: String?)

internal fun isMainVideo(model: EditorModel, clipId: String): Boolean =
    model.engine.clipDetail(clipId)?.let { it.isMain && it.kind == "video" } == true

internal fun isMain(model: EditorModel, clipId: String): Boolean = model.engine.clipDetail(clipId)?.isMain == true

internal fun isCaption(model: EditorModel, clipId: String): Boolean = model.engine.clipDetail(clipId)?.isCaption == true

/** Splits a clip where its picture changes: the engine names the times, the frames there are read and compared. */
internal fun splitAtScenes(model: EditorModel, clipId: String) {
    val engine = model.engine
    val times = engine.sceneFrameTimes(clipId)
    model.runWork(R.string.smart_scenes, {
        times.map { SceneFrame(it, renderStill(engine, model.media, it, SCENE_SIDE, SCENE_SIDE)) }
    }) { frames, cancelled ->
        if (cancelled || frames == null) return@runWork
        var scenes = 0u
        model.edit { scenes = it.splitAtScenes(clipId, frames) }
        model.toast(model.context.getString(R.string.smart_scenes_done, formatDecimal(scenes.toDouble(), 0u, model.locale)))
    }
}

private const val SCENE_SIDE = 64

/** The project drawn at [seconds]: the frames the engine asks for, read from the media, then composed. */
internal fun renderStill(engine: Engine, media: MediaSet, seconds: Double, width: Int, height: Int): ByteArray =
    SourceFrames(media, width, height).use {
        engine.renderPreview(seconds, it.at(engine, seconds), width.toUInt(), height.toUInt(), FrameFormat.RGBA)
    }

private fun ByteArray.toBitmap(width: Int, height: Int): ImageBitmap =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        .apply { copyPixelsFromBuffer(ByteBuffer.wrap(this@toBitmap)) }
        .asImageBitmap()
