package app.mcut.account

import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.credentials.exceptions.GetCredentialCancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The sign-in busy/failure state shared by every surface that signs in. One instance owns the
 * state; the surfaces just read it and fire [run], so they can't disagree about it.
 */
class SignIn(private val scope: CoroutineScope) {
    /** True while a sign-in is running. */
    var working by mutableStateOf(false)
        private set

    /** True after a sign-in that just failed, so the caller can say so. */
    var failed by mutableStateOf(false)
        private set

    /** Which sentence key to show when signing in failed. */
    var reason by mutableStateOf<String?>(null)
        private set

    /**
     * Runs a sign-in [work] unit on the shared scope. Guarded and state-owning: a no-op while a
     * sign-in is already in flight, clears `working`/`failed`/`reason` around the call, and
     * swallows `GetCredentialCancellationException` (user backed out) while recording everything
     * else as a failure.
     */
    fun run(work: suspend () -> Unit) {
        // The check and the set run together on the caller's thread before anything launches, so a
        // second tap while one attempt runs is ignored.
        if (working) return
        working = true
        // Clear the last failure first, so a retry doesn't keep showing the old message.
        failed = false
        reason = null
        scope.launch {
            try {
                // The cancellation catch must stay ahead of the Exception catch, or backing out
                // would be recorded as a failure.
                work()
            } catch (_: GetCredentialCancellationException) {
                // User backed out of the picker — not a failure.
            } catch (error: Exception) {
                Log.w("mcut", "sign-in failed", error)
                failed = true
                reason = sentenceKey(error)
            }
            // Reached after success, cancellation and recorded failures alike, so the guard
            // reopens.
            working = false
        }
    }
}
