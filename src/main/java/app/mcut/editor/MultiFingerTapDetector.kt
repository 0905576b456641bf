package app.mcut.editor

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId

/** Detect a two- or three-finger TAP (short, no movement) in the Initial pass.
 *  We only READ events here (never consume in Initial). */
internal class MultiFingerTapDetector(
    private val onTwo: () -> Unit,
    private val onThree: () -> Unit
) {
    suspend fun AwaitPointerEventScope.detect() {
        // The Initial pass sees the down before child handlers, and it is accepted even if already
        // consumed.
        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
        val downAt = down.uptimeMillis
        var maxFingers = 1
        var moved = false
        val starts = HashMap<PointerId, Offset>()
        starts[down.id] = down.position
        while (true) {
            val event = awaitPointerEvent(PointerEventPass.Initial)
            // Read-only: track new pointers' start + any movement, never consume.
            for (c in event.changes) {
                // Pointers that join later get their own start, so slop is measured per finger.
                if (c.pressed && c.id !in starts) starts[c.id] = c.position
                val start = starts[c.id]
                if (start != null && (c.position - start).getDistance() > viewConfiguration.touchSlop) moved = true
            }
            // Counts fingers pressed at the same time; fingers lifted and replaced are not summed.
            maxFingers = maxOf(maxFingers, event.changes.count { it.pressed })
            val latestTime = event.changes.maxOf { it.uptimeMillis }
            if (event.changes.none { it.pressed }) {
                // A clean tap, not a swipe, and reasonably quick → fire the multi-touch action.
                if (!moved && latestTime - downAt <= MULTI_TAP_MS) {
                    // One finger, or four or more, fires nothing.
                    if (maxFingers == 2) onTwo() else if (maxFingers == 3) onThree()
                }
                break
            }
        }
    }
}
