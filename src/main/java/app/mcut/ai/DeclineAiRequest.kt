package app.mcut.ai

import android.util.Log
import androidx.compose.runtime.MutableState
import app.mcut.account.Account
import app.mcut.account.ServerApi
import app.mcut.account.isSignedOut
import app.mcut.account.sentenceKey

/**
 * Declines a pending [ServerApi.MediaRequest]. On failure the error is logged,
 * a rejected token signs the account out, and [failed] and [reason] are set.
 * [busy] is reset either way.
 */
suspend fun declineAiRequest(
    request: ServerApi.MediaRequest,
    failed: MutableState<Boolean>,
    reason: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        AiRequests.decline(request)
    } catch (e: Exception) {
        Log.w("mcut", "decline failed", e)
        // A rejected token signs the account out, and the failure is still reported afterwards.
        if (e.isSignedOut()) Account.tokenRejected()
        failed.value = true
        reason.value = e.sentenceKey()
    }
    // Only Exception is caught, so any other Throwable leaves busy set.
    busy.value = false
}
