package app.mcut.ai

import androidx.compose.runtime.MutableState
import app.mcut.account.ServerApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Deletes all of this account's media copies on the server. Clears [copies]
 * only on success; failures are reported. [deletingAll] is reset either way.
 */
suspend fun deleteAllAiMedia(
    current: ServerApi,
    copies: MutableState<List<ServerApi.Media>?>,
    copiesReason: MutableState<String?>,
    connectFailed: MutableState<Boolean>,
    connectReason: MutableState<String?>,
    deletingAll: MutableState<Boolean>,
) {
    try {
        withContext(Dispatchers.IO) { current.deleteAllMedia() }
        // Reached only when the delete did not throw, so a failed call leaves the list unchanged.
        copies.value = emptyList()
    } catch (e: Exception) {
        // Passes exportError = true, where disconnecting passes false.
        connectAiScreenFailed(copiesReason, connectFailed, connectReason, e, exportError = true)
    }
    deletingAll.value = false
}
