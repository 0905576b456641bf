/*
 * Polls AI requests once, suspending the caller until that poll returns.
 */
package app.mcut.account

import app.mcut.ai.AiRequests

internal suspend fun setActive() {
    AiRequests.poll()
}
