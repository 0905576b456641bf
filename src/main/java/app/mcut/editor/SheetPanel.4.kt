/*
 * Maps slider values to 0..1 track positions on a linear or logarithmic scale and back, then draws
 * and drives a horizontal slider from that mapping. sliderBox paints a track, a fill between the
 * default and current value, and a thumb, and turns horizontal drags into position deltas that are
 * mapped back to values for the change callback. Drag start and end flip a shared editing flag
 * that shows a value bubble above the thumb, and drag end also calls the finished callback.
 * sliderSemantics exposes the same mapping to accessibility services, plus an action that resets
 * to the default. Range, current value and callbacks are read through State holders, so long-lived
 * gesture and semantics lambdas see the latest values when they run.
 */
package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import app.mcut.generated.Tokens
import kotlin.math.abs
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.ranges.ClosedFloatingPointRange
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// ── value slider ────────────────────────────────────────────────────────────

private fun isEditing(state: MutableState<Boolean>): Boolean = state.value
private fun setEditing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The value is clamped first, so anything outside the range maps to 0 or 1. Linear on 0..10 with
 * 2.5 gives 0.25, and the 1e-9 floor turns a zero-width range such as 5..5 into position 0 instead
 * of a division by zero. Logarithmic assumes both ends are positive: on 1..100, value 10 gives ln
 * 10 / ln 100 = 0.5.
 */
private fun position(
    value: Double,
    range: ClosedFloatingPointRange<Double>,
    scale: SliderScale,
): Double {
    val v = value.coerceIn(range.start, range.endInclusive)
    return when (scale) {
        SliderScale.Linear -> (v - range.start) / max((range.endInclusive - range.start), 1e-9)
        SliderScale.Logarithmic ->
            ln(v / range.start) / ln(range.endInclusive / range.start)
    }
}

/**
 * Inverse of position, but the position is not clamped here, so callers pass 0..1. Linear on 0..10
 * at 0.25 gives 2.5, and logarithmic on 1..100 at 0.5 gives 1 * 100^0.5 = 10.
 */
private fun valueAt(
    position: Double,
    range: ClosedFloatingPointRange<Double>,
    scale: SliderScale,
): Double =
    when (scale) {
        SliderScale.Linear ->
            range.start + (range.endInclusive - range.start) * position
        SliderScale.Logarithmic ->
            range.start * (range.endInclusive / range.start).pow(position)
    }

/**
 * These read the State at call time, so lambdas built once still use the current range, value and
 * callback.
 */
private fun rangeOf(state: State<ClosedFloatingPointRange<Double>>): ClosedFloatingPointRange<Double> = state.value
private fun currentValueOf(state: State<Double>): Double = state.value
private fun onValueChangeOf(state: State<(Double, Boolean) -> Unit>): (Double, Boolean) -> Unit = state.value

/**
 * Argument-order wrappers over position and valueAt for use outside this file.
 */
internal fun valuePosition(scale: SliderScale, range: ClosedFloatingPointRange<Double>, value: Double): Double =
    position(value, range, scale)

internal fun valueAtPosition(scale: SliderScale, range: ClosedFloatingPointRange<Double>, position: Double): Double =
    valueAt(position, range, scale)

/** The 0..1 track position of this value; no scale means linear. */
internal fun Double.sliderValueToPosition(range: ClosedFloatingPointRange<Double>, scale: SliderScale?): Double =
    position(this, range, scale ?: SliderScale.Linear)

/** The value at this 0..1 track position; no scale means linear. */
internal fun Double.sliderPositionToValue(range: ClosedFloatingPointRange<Double>, scale: SliderScale?): Double =
    valueAt(coerceIn(0.0, 1.0), range, scale ?: SliderScale.Linear)

/** Range info in the slider's own units, so accessibility steps and set-progress targets are values. */
@Suppress("UnusedReceiverParameter")
internal fun SliderScale.progressRangeInfo(value: Double, range: ClosedFloatingPointRange<Double>): ProgressBarRangeInfo =
    ProgressBarRangeInfo(
        current = value.coerceIn(range.start, range.endInclusive).toFloat(),
        range = range.start.toFloat()..range.endInclusive.toFloat(),
        steps = 0,
    )

/**
 * Accessibility services step and set progress in Float. The change they ask for is applied to the
 * exact value, so repeated steps don't drift by Float rounding.
 */
internal fun SemanticsPropertyReceiver.accessibilityStep(
    get: () -> Double,
    set: (Double) -> Boolean,
    valueRange: () -> ClosedFloatingPointRange<Double>,
) {
    // The Float delta between the target and the Float form of the current value is added to the
    // exact Double. The sum is clamped to the range, and the setter's Boolean reports whether the
    // request was handled.
    setProgress { target ->
        val now = get()
        set((now + (target - now.toFloat())).coerceIn(valueRange().start, valueRange().endInclusive))
    }
}

/**
 * Reads the range from its State on every call, so drag and semantics lambdas follow range
 * changes.
 */
private fun sliderPosition(
    scale: SliderScale,
    rangeState: State<ClosedFloatingPointRange<Double>>,
    value: Double,
): Double = position(value, rangeOf(rangeState), scale)

private fun sliderValueAt(
    scale: SliderScale,
    rangeState: State<ClosedFloatingPointRange<Double>>,
    position: Double,
): Double = valueAt(position, rangeOf(rangeState), scale)

/**
 * Unlike progressRangeInfo, this reports progress as the 0..1 track position, so accessibility
 * targets are positions and are mapped back to values through the scale.
 */
private fun sliderSemantics(
    contentDesc: String,
    stateDesc: String,
    actionLabel: String,
    currentValueState: State<Double>,
    scale: SliderScale,
    rangeState: State<ClosedFloatingPointRange<Double>>,
    onValueChangeState: State<(Double, Boolean) -> Unit>,
    defaultValue: Double,
): SemanticsPropertyReceiver.() -> Unit = {
    contentDescription = contentDesc
    stateDescription = stateDesc
    progressBarRangeInfo =
        ProgressBarRangeInfo(
            current = sliderPosition(scale, rangeState, currentValueOf(currentValueState)).toFloat(),
            range = 0f..1f,
            steps = 0,
        )
    setProgress { target ->
        val p = target.coerceIn(0f, 1f).toDouble()
        // Passes false as the second argument, just as a drag does, and returns true so the
        // request counts as handled.
        onValueChangeOf(onValueChangeState)(sliderValueAt(scale, rangeState, p), false)
        true
    }
    // The custom action sets the value back to its default.
    customActions = listOf(
        CustomAccessibilityAction(actionLabel) {
            // Sends the default value through the same callback instead of setting it directly.
            onValueChangeOf(onValueChangeState)(defaultValue, false)
            true
        }
    )
}

/**
 * Must be called inside BoxWithConstraints because maxWidth sets the track length in pixels.
 */
@Composable
private fun BoxWithConstraintsScope.sliderBox(
    currentValue: Double,
    defaultValue: Double,
    range: ClosedFloatingPointRange<Double>,
    scale: SliderScale,
    rangeState: State<ClosedFloatingPointRange<Double>>,
    currentValueState: State<Double>,
    haptics: Haptics,
    onValueChangeState: State<(Double, Boolean) -> Unit>,
    onValueChangeFinishedState: State<() -> Unit>,
    valueText: String,
    editingState: MutableState<Boolean>,
) {
    val density = LocalDensity.current
    val thumbDp = thumbSize()
    val thumbPx = with(density) { thumbDp.toPx() }
    // The thumb centre runs from thumbPx/2 to width minus thumbPx/2. For example, with width 300
    // and thumb 20, the track is 280 and start is 10, so position 0.5 puts currentX at 150.
    val trackPx = with(density) { maxWidth.toPx() } - thumbPx
    // A floor of 1 keeps both the drag division and the drawing finite when the box is no wider
    // than the thumb.
    val safeTrack = trackPx.coerceAtLeast(1f)
    val startPx = thumbPx / 2
    val currentX = startPx + sliderPosition(scale, rangeState, currentValue).toFloat() * safeTrack
    // The fill starts at the default value when it lies strictly inside the range, else at the start.
    val defaultX = startPx + (
        if (defaultValue > range.start && defaultValue < range.endInclusive)
            sliderPosition(scale, rangeState, defaultValue)
        else 0.0
        ).toFloat() * safeTrack

    Box(
        modifier = Modifier
            .matchParentSize()
            .drawBehind {
                // The track starts at the thumb radius and is safeTrack wide, so its ends line up
                // with the thumb centre at positions 0 and 1.
                val trackH = Tokens.Size.sliderTrack.toPx()
                val cy = size.height / 2
                val thumbR = thumbPx / 2
                val trackR = trackH / 2
                val trackTop = cy - trackR
                drawRoundRect(
                    color = Tokens.Colors.borderStrong,
                    topLeft = Offset(thumbR, trackTop),
                    size = Size(safeTrack, trackH),
                    cornerRadius = CornerRadius(trackR),
                )
                // The fill runs between the default and current x on either side. Default 150 and
                // current 90 give a fill from 90 that is 60 wide.
                val lo = min(currentX, defaultX)
                val width = abs(currentX - defaultX)
                drawRoundRect(
                    color = Tokens.Colors.accent,
                    topLeft = Offset(lo, trackTop),
                    size = Size(width, trackH),
                    cornerRadius = CornerRadius(trackR),
                )
                // The thumb is drawn last so it sits over the track and the fill.
                drawCircle(
                    color = Tokens.Colors.textPrimary,
                    radius = thumbR,
                    center = Offset(currentX, cy),
                )
            }
            .pointerInput(safeTrack, thumbPx, defaultValue) {
                // The gesture restarts when track size, thumb size or default change. The
                // callbacks and range are read through State instead, so they can change without a
                // restart.
                detectDragGestures(
                    onDragStart = { setEditing(editingState, true) },
                    onDragEnd = {
                        setEditing(editingState, false)
                        onValueChangeFinishedState.value()
                    },
                    onDragCancel = { setEditing(editingState, false) },
                ) { change, _ ->
                    val next = (
                        sliderPosition(scale, rangeState, currentValueOf(currentValueState)) +
                            (change.positionChange().x / safeTrack).toDouble()
                        ).coerceIn(0.0, 1.0)
                    // Each drag delta is added to the position of the latest value from state, not
                    // to a position saved at drag start. On a 280px track a 28px move adds 0.1,
                    // and the sum is clamped to 0..1 before it is mapped back to a value.
                    onValueChangeOf(onValueChangeState)(sliderValueAt(scale, rangeState, next), false)
                }
            },
    )

    // The value bubble appears only while a drag is in progress, between drag start and drag end
    // or cancel.
    if (isEditing(editingState)) {
        Text(
            text = valueText,
            color = Tokens.Colors.onAccent,
            fontSize = Tokens.FontSize.label,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 1,
            modifier = Modifier
                .offset {
                    // Shifts the bubble left by half of sliderBubble so a bubble of that minimum
                    // width is centred on the thumb. It is raised by Spacing.xl above the slider.
                    IntOffset(
                        (currentX - (Tokens.Size.sliderBubble / 2).toPx()).roundToInt(),
                        (-Tokens.Spacing.xl.toPx()).roundToInt(),
                    )
                }
                .widthIn(min = Tokens.Size.sliderBubble)
                .background(Tokens.Colors.accent, CircleShape)
                .padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.xs),
        )
    }
}

/**
 * The same size is used for the drawn thumb radius and for the track inset.
 */
private fun thumbSize(): Dp = Tokens.Size.sliderThumb
