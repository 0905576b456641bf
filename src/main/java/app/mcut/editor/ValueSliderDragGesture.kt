package app.mcut.editor

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import kotlin.math.abs

internal suspend fun AwaitPointerEventScope.awaitValueSliderDrag(
    thumb: Float,
    usable: Float,
    defaultValue: Double,
    haptics: Haptics?,
    scale: SliderScale,
    currentRange: State<ClosedFloatingPointRange<Double>>,
    current: State<Double>,
    dragging: MutableState<Boolean>,
    onChange: State<(Double, Boolean) -> Unit>,
    onEnd: State<() -> Unit>,
) {
    // Moves the value to the given x, snapping to the default when close to it.
    fun move(x: Float) {
        // x is taken as the thumb centre. With thumb 20, usable 200 and x 110, pos is (110 - 10) /
        // 200 = 0.5.
        val pos = ((x - thumb / 2f) / usable).toDouble().coerceIn(0.0, 1.0)
        val defPos = valuePosition(scale, currentRange.value, defaultValue)
        // The snap zone is 1.5% of the track on either side of the default.
        val snapped = abs(pos - defPos) < 0.015f
        val live = if (snapped) defaultValue else valueAtPosition(scale, currentRange.value, pos)
        // Fires only while current isn't already the default, so staying in the zone doesn't
        // repeat it once current follows onChange.
        if (snapped && current.value != defaultValue) haptics?.light()
        dragging.value = true
        onChange.value(live, true)
    }

    // Accept the down even if something else has already consumed it.
    val down = awaitFirstDown(requireUnconsumed = false)
    // Claim the drag once the movement passes touch slop; give it up if the motion is mostly vertical.
    var claimed = false
    var vetoed = false
    var total = Offset.Zero
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == down.id } ?: return
        if (!change.pressed) break
        if (!claimed) {
            total += change.positionChange()
            if (total.getDistance() > viewConfiguration.touchSlop) {
                // A tie counts as horizontal.
                if (abs(total.y) > abs(total.x)) {
                    vetoed = true
                    // A vetoed gesture consumes nothing and changes no value, so the vertical
                    // motion stays available to other handlers.
                    break
                }
                claimed = true
            }
        }
        if (claimed) {
            change.consume()
            move(change.position.x)
        }
    }
    if (!vetoed) {
        // A tap without a drag jumps to where the finger went down.
        if (!claimed) move(down.position.x)
        // onEnd runs only if move ran during this gesture.
        if (dragging.value) {
            dragging.value = false
            onEnd.value()
        }
    }
}
