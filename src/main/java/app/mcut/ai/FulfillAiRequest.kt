package app.mcut.ai

import android.util.Log
import androidx.compose.runtime.MutableState
import app.mcut.account.Account
import app.mcut.account.ServerApi
import app.mcut.account.isSignedOut
import app.mcut.account.sentenceKey

/**
 * Fulfills a pending [ServerApi.MediaRequest] with [names]. On success
 * [unsent] is cleared. On failure [unsent] is set to [names], the error is
 * logged, a rejected token signs the account out, and [failed] and [reason]
 * are set. [busy] is reset either way.
 */
suspend fun fulfillAiRequest(
    request: ServerApi.MediaRequest,
    names: List<String>,
    unsent: MutableState<List<String>?>,
    failed: MutableState<Boolean>,
    reason: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        AiRequests.fulfill(request, names)
        // Success sets unsent to null rather than an empty list.
        unsent.value = null
    } catch (e: Exception) {
        Log.w("mcut", "fulfill failed", e)
        if (e.isSignedOut()) Account.tokenRejected()
        // On failure unsent holds the exact names passed in, so a failed send does not drop them.
        unsent.value = names
        failed.value = true
        reason.value = e.sentenceKey()
    }
    busy.value = false
}
