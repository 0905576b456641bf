/*
 * Debounces pushes per project: each save restarts a two-second timer, and only the last save's
 * job pushes, under the shared mutex.
 */
package app.mcut.account

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

// Push a project once edits settle.
fun Sync.saved(id: String) {
    // Cancelling the earlier job collapses rapid saves into one push.
    pending[id]?.cancel()
    pending[id] = scope.launch {
        delay(2000L)
        // Removing the entry before pushing lets a save made during the push start a new job
        // instead of cancelling this one.
        pending.remove(id)
        // With no API, the push is skipped and not rescheduled.
        val api = Account.api ?: return@launch
        try {
            mutex.withLock { push(api, id) }
        } catch (e: Exception) {
            failed(e)
        }
    }
}
