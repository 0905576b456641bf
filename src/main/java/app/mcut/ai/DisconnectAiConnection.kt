package app.mcut.ai

import androidx.compose.runtime.MutableState
import app.mcut.account.ServerApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Disconnects a connection chosen on the connect-AI screen. It deletes it on
 * the server and clears the newly created connection if that was the one just
 * disconnected. Failures are reported unless the server answered 404. Either
 * way, the connection list and copies are reloaded afterwards and the
 * connection is dropped from [disconnecting].
 */
suspend fun disconnectAiConnection(
    connection: ServerApi.Connection,
    current: ServerApi,
    created: MutableState<ServerApi.NewConnection?>,
    copiesReason: MutableState<String?>,
    connectFailed: MutableState<Boolean>,
    connectReason: MutableState<String?>,
    connections: MutableState<List<ServerApi.Connection>?>,
    copies: MutableState<List<ServerApi.Media>?>,
    disconnecting: MutableState<Set<String>>,
) {
    try {
        // The delete call runs on the IO dispatcher, so the network request does not block the
        // calling thread.
        withContext(Dispatchers.IO) { current.disconnect(connection.id) }
        // Reached only when the delete did not throw, so a failed delete other than a 404 keeps
        // the created connection.
        if (created.value?.id == connection.id) created.value = null
    } catch (e: Exception) {
        // A 404 (HTTP not found) goes unreported, and the created connection is still cleared
        // because it is already gone.
        if (!(e is ServerApi.Refused && e.status == HTTP_NOT_FOUND)) {
            connectAiScreenFailed(copiesReason, connectFailed, connectReason, e, exportError = false)
        } else if (created.value?.id == connection.id) created.value = null
    }
    // Runs after success and failure alike, and before the id leaves the disconnecting set.
    connectAiScreenReload(connections, copies, copiesReason, connectFailed, connectReason)
    disconnecting.value -= connection.id
}
