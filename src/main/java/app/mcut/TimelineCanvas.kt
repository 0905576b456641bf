package app.mcut

import android.content.Context
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.mcut.generated.Tokens
import java.util.Locale
import uniffi.mcut_ffi.DragKind
import uniffi.mcut_ffi.Timeline
import uniffi.mcut_ffi.TimelineClipNode

/** A still press this long turns into a long-press. */
private const val LONG_PRESS_MS = 400L

/**
 * The native timeline surface plus its Compose layer: a pointerInput that forwards
 * touches into [Timeline] gestures, and an accessibility overlay with one node for
 * the playhead and one per visible clip.
 *
 * [onFrame] is called for every frame the surface reports; a `true` frame also bumps
 * the overlay's refresh counter while not [playing].
 *
 * [onTouchDown] runs before every gesture and every accessibility action.
 */
@Composable
fun TimelineCanvas(
    timeline: Timeline,
    revision: ULong,
    onFrame: (Boolean) -> Unit,
    modifier: Modifier,
    onTouchDown: () -> Unit = {},
    onEdit: () -> Unit = {},
    onCut: ((String) -> Unit)? = null,
    handle: TimelineHandle? = null,
    // Lower bound for the maximum of the playhead node's range.
    duration: Double = 0.0,
    // While true the clip overlay is left empty.
    playing: Boolean = false,
) {
    // The state is updated on every recomposition, so the long-running gesture loop always calls
    // the newest handlers.
    val callbacks = rememberUpdatedState(GestureCallbacks(onTouchDown, onEdit, onCut))
    // Bumped per rendered frame: keys the overlay so clip and playhead semantics are re-read.
    val tick = remember { mutableIntStateOf(0) }
    // Read inside the surface's frame callback.
    val playingState = rememberUpdatedState(playing)
    // Set by the AndroidView factory; a plain array so writes trigger no recomposition.
    val surfaceHolder = remember { arrayOfNulls<TimelineSurface>(1) }
    val context = LocalContext.current
    // The language tag of the current default locale is passed to the timeline's text queries.
    val locale = Locale.getDefault().toLanguageTag()
    // The tick key re-queries the clips after every rendered frame that happens while not playing.
    val clips = remember(tick.intValue, revision, timeline, playing) {
        if (playing) emptyList() else timeline.accessibilityClips(locale)
    }
    val playheadText = remember(tick.intValue, revision, timeline, playing) {
        timeline.playheadText(locale)
    }
    val playheadDescription = stringResource(R.string.editor_playhead, playheadText)

    fun requestCanvasFrame() {
        surfaceHolder[0]?.requestFrame()
    }
    // Shared by the accessibility actions: report the touch, run one timeline command,
    // request a frame, and report success.
    fun runAccessibilityCommand(command: () -> Unit): Boolean {
        // Accessibility actions report a touch first, just as gestures do.
        callbacks.value.onTouchDown()
        command()
        requestCanvasFrame()
        // This always returns true, so every action is reported as handled.
        return true
    }
    val selectAtPlayheadLabel = stringResource(R.string.timeline_select_at_playhead)
    val selectNextLabel = stringResource(R.string.timeline_next_clip)
    val selectPreviousLabel = stringResource(R.string.timeline_previous_clip)
    val rootDescription = stringResource(R.string.editor_timeline)
    val clipActions = listOf(
        CustomAccessibilityAction(selectAtPlayheadLabel) {
            runAccessibilityCommand { timeline.selectAtPlayhead() }
        },
        CustomAccessibilityAction(selectNextLabel) {
            runAccessibilityCommand { timeline.selectAdjacent(true) }
        },
        CustomAccessibilityAction(selectPreviousLabel) {
            runAccessibilityCommand { timeline.selectAdjacent(false) }
        },
    )

    // Surface, gesture layer and accessibility overlay are stacked over the same area.
    Box(modifier = modifier.semantics { contentDescription = rootDescription }) {
        AndroidView(
            factory = {
                TimelineSurface(it, timeline).also { surface ->
                    surfaceHolder[0] = surface
                    // The handle is pointed at the new surface. onRelease clears it only if it
                    // still points there.
                    handle?.surface = surface
                }
            },
            modifier = Modifier.matchParentSize(),
            onRelease = { surface ->
                // The surface is passed in, so only the handle that still points at
                // this surface is cleared.
                surface.stop()
                if (handle?.surface === surface) handle?.surface = null
            },
            update = { surface ->
                surface.timeline = timeline
                surface.onFrame = { rendered ->
                    // Re-read the overlay after such frames, but not during playback.
                    if (rendered && !playingState.value) tick.intValue = tick.intValue + 1
                    onFrame(rendered)
                }
                if (surface.revision != revision) {
                    // Comparing revisions keeps recompositions with an unchanged revision from
                    // requesting frames.
                    surface.revision = revision
                    surface.requestFrame()
                }
            },
        )
        Box(
            modifier = Modifier.matchParentSize().pointerInput(timeline) {
                forwardGestures(
                    timeline = timeline,
                    callbacks = { callbacks.value },
                    surface = { surfaceHolder[0] },
                )
            },
        )
        BoxWithConstraints(
            modifier = Modifier.matchParentSize(),
            contentAlignment = AbsoluteAlignment.TopLeft,
        ) {
            val playheadTime = remember(tick.intValue, revision, timeline, playing) {
                timeline.playheadSeconds()
            }
            val widthDp = maxWidth.value
            val heightDp = maxHeight.value
            // The range is never zero-width and always contains the current value. With duration 0
            // and the playhead at 0 it is 0..0.001; with duration 12 and the playhead at 15 it is
            // 0..15.
            val maxPlayheadSeconds = maxOf(duration, maxOf(playheadTime, 0.001))
            // The playhead node: a full-height strip centred horizontally.
            Box(
                modifier = Modifier
                    .absoluteOffset(x = maxWidth / 2f - Tokens.Size.playheadTarget / 2f)
                    .size(width = Tokens.Size.playheadTarget, height = maxHeight)
                    .semantics {
                        contentDescription = playheadDescription
                        customActions = clipActions
                        progressBarRangeInfo = ProgressBarRangeInfo(
                            current = playheadTime.toFloat(),
                            range = 0f..maxPlayheadSeconds.toFloat(),
                        )
                        // Any requested value steps the playhead once toward it.
                        setProgress { requested ->
                            if (requested != playheadTime.toFloat()) {
                                // The requested value is only compared for direction, so a large
                                // jump still moves one step.
                                runAccessibilityCommand { timeline.stepPlayhead(requested > playheadTime.toFloat()) }
                            }
                            // This is reported as handled even when the requested value equals the
                            // current one.
                            true
                        }
                    },
            )
            // One node per clip, clipped to the canvas; clips narrower or shorter than
            // 1dp get none. Keyed by clip id so a node stays with its clip.
            clips.forEach { clip ->
                val left = clip.x.coerceIn(0f, widthDp)
                val top = clip.y.coerceIn(0f, heightDp)
                val right = (clip.x + clip.width).coerceIn(0f, widthDp)
                val bottom = (clip.y + clip.height).coerceIn(0f, heightDp)
                val clipWidth = right - left
                val clipHeight = bottom - top
                // A clip lying wholly outside the canvas collapses to zero size and gets no node.
                if (clipWidth < 1f || clipHeight < 1f) return@forEach
                val label = clipLabel(context, clip)
                key(clip.clipId) {
                    Box(
                        modifier = Modifier
                            .absoluteOffset(left.dp, top.dp)
                            .size(clipWidth.dp, clipHeight.dp)
                            .semantics {
                                contentDescription = label
                                // Marked clips are reported as selected too.
                                selected = clip.selected || clip.marked
                                customActions = clipActions
                                testTag = "timeline.clip"
                                // In multi-select mode a click taps the clip's centre;
                                // otherwise it selects the clip.
                                onClick {
                                    runAccessibilityCommand {
                                        if (timeline.isMultiSelect()) {
                                            // The tap goes to the centre of the visible part of
                                            // the clip, in dp, as measured at composition.
                                            timeline.tap(
                                                (left + right) / 2f,
                                                (top + bottom) / 2f,
                                            )
                                        } else {
                                            timeline.select(clip.clipId)
                                        }
                                    }
                                }
                            },
                    )
                }
            }
        }
    }
}

/**
 * A null text becomes an empty string. Any labelKey that is not listed gets the video label.
 */
private fun clipLabel(context: Context, clip: TimelineClipNode): String {
    val start = clip.startText
    val end = clip.endText
    return when (clip.labelKey) {
        "timeline.clipText" -> {
            context.getString(R.string.timeline_clip_text, clip.text.orEmpty(), start, end)
        }
        "timeline.clipPhoto" -> {
            context.getString(R.string.timeline_clip_photo, start, end)
        }
        "timeline.clipAudio" -> {
            context.getString(R.string.timeline_clip_audio, start, end)
        }
        "timeline.clipEffect" -> {
            context.getString(R.string.timeline_clip_effect, start, end)
        }
        "timeline.clipCaption" -> {
            context.getString(R.string.timeline_clip_caption, clip.text.orEmpty(), start, end)
        }
        else -> {
            context.getString(R.string.timeline_clip_video, start, end)
        }
    }
}

/**
 * Forwards each touch stream to the [Timeline] gesture calls: a release without movement
 * cuts or taps, a still press turns into a long-press (reorder when the timeline accepts
 * it), movement past the touch slop becomes a drag, and two or more fingers pinch.
 */
private suspend fun PointerInputScope.forwardGestures(
    timeline: Timeline,
    callbacks: () -> GestureCallbacks,
    surface: () -> TimelineSurface?,
) {
    awaitEachGesture {
        // The gesture starts even if the down was already consumed.
        val down = awaitFirstDown(requireUnconsumed = false)
        // Report the touch before any movement is forwarded.
        callbacks().onTouchDown()
        // The timeline and surface learn about the touch before any movement is forwarded.
        timeline.touchDown()
        surface()?.touching = true
        surface()?.requestFrame()
        var mode = Gesture.Undecided
        var travel = Offset.Zero
        var startSpan = 0f
        try {
            while (true) {
                // While undecided, wait only until the long-press deadline counted from the down.
                val event = if (mode == Gesture.Undecided) {
                    val longPressAt = down.uptimeMillis + LONG_PRESS_MS
                    val lastEventAt = currentEvent.changes.firstOrNull()?.uptimeMillis
                        ?: down.uptimeMillis
                    // A zero or negative timeout returns null without reading, so at least 1 ms
                    // lets an event that is already queued still arrive. For example, with the
                    // down at 1000 ms and the latest event at 1250 ms, this waits 150 ms.
                    withTimeoutOrNull((longPressAt - lastEventAt).coerceAtLeast(1)) { awaitPointerEvent() }
                } else {
                    awaitPointerEvent()
                }
                // Null means the deadline passed with no event. The press becomes Reorder or Held,
                // and a Held press can still turn into a drag later once it moves past the slop.
                if (event == null) {
                    mode = when (
                        timeline.longPressBegan(
                            down.position.x / density,
                            down.position.y / density,
                        )
                    ) {
                        true -> Gesture.Reorder
                        false -> Gesture.Held
                    }
                    afterEvent(surface, timeline)
                    continue
                }
                val changes = event.changes.filter { it.pressed }
                // Uptime is converted from milliseconds to seconds, for example 2500 ms becomes
                // 2.5.
                val nowSeconds = event.changes.first().uptimeMillis / 1000.0
                if (changes.isEmpty()) {
                    when (mode) {
                        // onEdit runs only when the timeline reports that the drag changed
                        // something. The same holds for a reorder below.
                        Gesture.Drag -> if (timeline.dragEnded(nowSeconds)) callbacks().onEdit()
                        Gesture.Pinch -> timeline.pinchEnded()
                        Gesture.Reorder -> if (timeline.longPressEnded()) callbacks().onEdit()
                        Gesture.Held -> Unit
                        Gesture.Undecided -> {
                            // A plain release cuts when a cut handler is set and the
                            // timeline cuts there; otherwise it taps.
                            val x = down.position.x / density
                            val y = down.position.y / density
                            val onCut = callbacks().onCut
                            // cutAt is only asked when a cut handler exists. A null id falls back
                            // to a tap.
                            val id = when (onCut) {
                                null -> null
                                else -> timeline.cutAt(x, y)
                            }
                            when (id) {
                                null -> timeline.tap(x, y)
                                else -> onCut?.invoke(id)
                            }
                        }
                    }
                    // Reset before leaving so the finally block treats the ended gesture as
                    // finished and cancels nothing.
                    mode = Gesture.Undecided
                    event.changes.forEach { it.consume() }
                    afterEvent(surface, timeline)
                    break
                }
                when {
                    // Two or more fingers pinch, except during a reorder.
                    changes.size >= 2 && mode != Gesture.Reorder -> {
                        val x = event.calculateCentroid(useCurrent = true).x
                        val span = event.calculateCentroidSize(useCurrent = true)
                        if (mode != Gesture.Pinch) {
                            // A drag in progress is cancelled before the pinch takes over. A Held
                            // press switches without a cancel.
                            if (mode == Gesture.Drag) timeline.dragCancelled()
                            mode = Gesture.Pinch
                            timeline.pinchBegan(x / density)
                            startSpan = span
                        } else if (startSpan > 0f) {
                            timeline.pinchChanged(span / startSpan, x / density)
                        } else {
                            // The second finger's own down event doesn't count toward the span
                            // yet, so the pinch takes its starting span from the first move.
                            startSpan = span
                        }
                    }
                    else -> {
                        // Track one contact: prefer the first finger, else any.
                        val change = changes.firstOrNull { it.id == down.id } ?: changes.first()
                        val delta = change.position - change.previousPosition
                        when (mode) {
                            Gesture.Drag -> timeline.dragMovedXy(
                                delta.x / density,
                                delta.y / density,
                                nowSeconds,
                            )
                            Gesture.Pinch -> Unit
                            Gesture.Reorder -> timeline.longPressMoved(change.position.x / density)
                            Gesture.Held, Gesture.Undecided -> {
                                travel += delta
                                // Travel and touchSlop are both in pixels.
                                if (travel.getDistance() > viewConfiguration.touchSlop) {
                                    // Begin the drag at the down point; a trim drag replays
                                    // the accumulated travel, any other drag moves by zero.
                                    mode = Gesture.Drag
                                    val kind = timeline.dragBegan(
                                        down.position.x / density,
                                        down.position.y / density,
                                    )
                                    // With density 2, a travel of (20, 6) px replays as (10, 3)
                                    // dp, so the trim edge catches up with the finger.
                                    val trim = kind == DragKind.TRIM
                                    timeline.dragMovedXy(
                                        if (trim) travel.x / density else 0f,
                                        if (trim) travel.y / density else 0f,
                                        nowSeconds,
                                    )
                                }
                            }
                        }
                    }
                }
                event.changes.forEach { it.consume() }
                afterEvent(surface, timeline)
            }
        } finally {
            // Cancel whatever is still in flight and stop touching.
            when (mode) {
                Gesture.Drag, Gesture.Reorder -> timeline.dragCancelled()
                Gesture.Pinch -> timeline.pinchEnded()
                Gesture.Held, Gesture.Undecided -> Unit
            }
            // Touching is always cleared, even when the gesture is cancelled.
            surface()?.touching = false
            surface()?.requestFrame()
        }
    }
}

/** Plays queued haptics and requests a frame after each handled event. */
private fun afterEvent(surface: () -> TimelineSurface?, timeline: Timeline) {
    // Haptics queued by the timeline are drained after every event, so feedback follows the
    // gesture.
    surface()?.haptics?.drain(timeline)
    surface()?.requestFrame()
}
