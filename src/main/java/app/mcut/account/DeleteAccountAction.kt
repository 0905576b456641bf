package app.mcut.account

import android.util.Log
import androidx.compose.runtime.MutableState

/** Deletes the current account and sets [deleted] on success; a failure
 * either signs out or is reported through [deleteFailed]. */
suspend fun deleteAccountAction(
    deleted: MutableState<Boolean>,
    deleteFailed: MutableState<String?>,
    deleteFailedShown: MutableState<Boolean>,
    deleting: MutableState<Boolean>,
) {
    try {
        Account.deleteAccount()
        deleted.value = true
    } catch (e: Exception) {
        Log.w("mcut", "account deletion failed", e)
        // A rejected session ends in sign-out instead of an error message.
        if (e.isSignedOut()) {
            Account.tokenRejected()
        } else {
            deleteFailed.value = e.sentenceKey()
            // Set together with the key so the failure message shows on every failure.
            deleteFailedShown.value = true
        }
    }
    // Reached after success and after a caught failure alike, so the flag always clears.
    deleting.value = false
}
