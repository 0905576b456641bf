package app.mcut.editor

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import uniffi.mcut_ffi.Timeline
import uniffi.mcut_ffi.TimelineHaptic

/**
 * Android wiring for the crate's haptic vocabulary.
 *
 * The crate defines semantic haptic *kinds*, and this adapter chooses the
 * [HapticFeedbackConstants] value for each. `CONFIRM` exists from Android 11
 * (API 30), so it sits behind a runtime `Build.VERSION.SDK_INT` check and falls
 * back to `CONTEXT_CLICK` on older versions.
 *
 * Every call goes through [View.performHapticFeedback].
 */
class Haptics(private val view: View) {

    /** A fine tick. */
    fun selection() { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }

    /** A firmer click. */
    fun impact() { view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK) }

    /** A light tick. */
    fun light() { view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK) }

    /** Confirmation feedback. */
    fun success() {
        // Requires API 30 for CONFIRM; older versions get CONTEXT_CLICK.
        view.performHapticFeedback(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                HapticFeedbackConstants.CONFIRM
            else HapticFeedbackConstants.CONTEXT_CLICK,
        )
    }

    /**
     * Drain the crate's pending haptics and fire each one: the crate decides *when*
     * feedback belongs, the adapter decides *how* to feel it on this platform.
     */
    fun drain(timeline: Timeline) {
        // Each call fires every queued haptic, taking one per pass, until takeHaptic returns null.
        while (true) {
            // The `?: break` leaves the loop once the queue is empty.
            when (timeline.takeHaptic() ?: break) {
                TimelineHaptic.SELECTION -> selection()
                TimelineHaptic.IMPACT -> impact()
            }
        }
    }
}
