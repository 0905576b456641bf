/*
 * Gives a lifecycle resume/pause effect its pause-or-dispose result, keeping the effect scope it
 * came from.
 */
package app.mcut.picker

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

internal class PauseOrDisposeEffect(private val scope: LifecycleResumePauseEffectScope) :
    LifecyclePauseOrDisposeEffectResult {
    /**
     * Runs when the lifecycle owner pauses or the effect leaves composition.
     */
    override fun runPauseOrOnDisposeEffect() {
        val owner = scope as LifecycleOwner
    }
}
