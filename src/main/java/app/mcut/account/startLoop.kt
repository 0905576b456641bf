package app.mcut.account

import app.mcut.ai.AiRequests
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * refreshes every 5 s and polls AI requests on every other tick, until the
 * scope is cancelled
 */
internal suspend fun CoroutineScope.startLoop() {
    var tick = 0
    while (isActive) {
        Sync.refresh()
        // Tick starts at 0, so the first pass polls, then roughly every 10 s.
        if (tick++ % 2 == 0) AiRequests.poll()
        delay(5000L)
    }
}
