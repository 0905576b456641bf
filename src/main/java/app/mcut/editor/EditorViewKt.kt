/*
 * Editor preview pointer handling converts pixel sizes and positions to density-independent units
 * before reporting them to EditorModel. previewGestures handles one gesture per loop. It
 * accumulates pan, zoom and rotation until the motion passes the touch slop, asks the model to
 * begin a transform, and streams changes until every pointer lifts. A gesture that never
 * transforms may become a tap or a double tap. multiFingerTaps gives each gesture to a new
 * MultiFingerTapDetector.
 */
package app.mcut.editor

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateRotation
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Density
import kotlin.math.abs

internal fun Modifier.previewSizeChanged(model: EditorModel, density: Density): Modifier {
    // Dividing by density gives dp, so 1080 px at density 2.75 reports about 392.7.
    return onSizeChanged { size -> model.previewResized(size.width / density.density, size.height / density.density) }
}

/// A single tap, a double tap, or a pan/pinch/twist transform on the preview, reported to the model.
internal suspend fun PointerInputScope.previewGestures(model: EditorModel) {
    awaitEachGesture {
        // A down that a child already consumed still starts a gesture here.
        val down = awaitFirstDown(requireUnconsumed = false)

        var translation = Offset.Zero
        var scale = 1f
        var rotation = 0f
        var maxPointers = 1
        var transformed = false // the gesture moved past the touch slop
        var began = false // ... and a transform session actually opened

        var event = awaitPointerEvent()
        while (event.changes.any(PointerInputChange::pressed)) {
            val pressed = event.changes.count(PointerInputChange::pressed)
            maxPointers = maxOf(maxPointers, pressed)
            val zoom = event.calculateZoom()
            val rotated = event.calculateRotation()
            translation += event.calculatePan()
            scale *= zoom
            rotation += rotated
            if (!transformed) {
                val centroidSize = event.calculateCentroidSize(useCurrent = false)
                // This is the slop check in pixels: scale 1.1 with a 100 px centroid size gives 10
                // px.
                val zoomMotion = abs(1 - scale) * centroidSize
                // This is the arc length of the rotation: 6 degrees at 100 px gives about 10.5 px.
                val rotationMotion = abs(Math.PI.toFloat() * rotation * centroidSize / 180f)
                if (translation.getDistance() > viewConfiguration.touchSlop ||
                    zoomMotion > viewConfiguration.touchSlop ||
                    rotationMotion > viewConfiguration.touchSlop
                ) {
                    // If the model refuses, transformed is still set, so the gesture is neither
                    // reported as a transform nor treated as a tap.
                    began = model.transformBegan()
                    // start the transform from zero motion
                    translation = Offset.Zero
                    scale = 1f
                    rotation = 0f
                    transformed = true
                }
            } else if (began) {
                // The values are totals since the slop was crossed, not deltas for each event.
                model.transformChanged(translation.x / density, translation.y / density, scale, rotation)
            }
            if (began) {
                // Events are consumed only while a session is open, so other handlers still see
                // them otherwise.
                event.changes.forEach(PointerInputChange::consume)
            }
            event = awaitPointerEvent()
        }

        // time of the latest change, to tell a tap from a long press
        val lastUptime = event.changes.maxOf { it.uptimeMillis }
        if (began) {
            model.transformEnded()
            return@awaitEachGesture
        }

        // a short one-finger tap, possibly followed by a second one for a double tap
        if (!transformed && maxPointers <= 1 &&
            lastUptime - down.uptimeMillis <= viewConfiguration.longPressTimeoutMillis
        ) {
            // The single tap is reported before waiting, so a double tap always follows a tap
            // callback.
            model.previewTapped(down.position.x / density, down.position.y / density)
            // If no second down arrives in time, the result is null and the gesture ends.
            val second = withTimeoutOrNull(viewConfiguration.doubleTapTimeoutMillis) { awaitFirstDown() }
                ?: return@awaitEachGesture
            // A cancelled second press gives null, so no double tap is reported.
            if (waitForUpOrCancellation() != null) {
                model.previewDoubleTapped(second.position.x / density, second.position.y / density)
            }
        }
    }
}

/// Multi-finger taps: [onTwo] for two fingers, [onThree] for three.
internal fun Modifier.multiFingerTaps(
        onTwo: () -> Unit, onThree: () -> Unit): Modifier =
    pointerInput(Unit) { awaitEachGesture { with(MultiFingerTapDetector(onTwo, onThree)) { detect() } } }
