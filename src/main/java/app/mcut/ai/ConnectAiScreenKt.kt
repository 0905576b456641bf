/*
 * Composable screen that loads the user's server connections and media copies, then lets them
 * create a labelled connection, delete copies and disconnect. All screen state lives in remembered
 * holders created here. These holders are handed to reloadConnections, which refreshes them, and
 * to content, which draws them. Each action sets its busy flag first and then runs the server call
 * on the IO dispatcher in the screen's coroutine scope. Create and disconnect then reload the
 * lists; delete edits the copies list in place.
 */
package app.mcut.ai

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import app.mcut.account.ServerApi
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun ConnectAiScreen(onBack: () -> Unit) {
    val api = remember { connectAiGetApi() }
    // Remembered so the formatter is built once, not on every recomposition; the fixed US locale
    // keeps the digits and pattern stable across device settings.
    val fmt = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US) }
    val scheme = mcutScheme()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val connections = remember { mutableStateOf<List<ServerApi.Connection>?>(null) }
    val loadFailed = remember { mutableStateOf(false) }
    val loadReason = remember { mutableStateOf("") }
    val copies = remember { mutableStateOf<List<ServerApi.Media>?>(null) }
    val copiesFailed = remember { mutableStateOf(false) }
    val copiesReason = remember { mutableStateOf("") }
    val label = remember { mutableStateOf("") }
    val created = remember { mutableStateOf<ServerApi.NewConnection?>(null) }
    val keyCopied = remember { mutableStateOf(false) }
    val creating = remember { mutableStateOf(false) }
    val deletingCopies = remember { mutableStateOf<Set<String>>(emptySet()) }
    var shareOpen by remember { mutableStateOf(true) }
    // Computed once per screen instance, so the server URL is read only on first composition.
    val shareUrl = remember { connectAiServerUrl() + "/install" }
    var copyRefreshing by remember { mutableStateOf(false) }
    // The finally block clears copyRefreshing even if the reload throws, so the refresh indicator
    // cannot stay on.
    val refresh: suspend () -> Unit = {
        copyRefreshing = true
        try {
            reloadConnections(connections, copies, copiesReason, loadFailed, loadReason)
        } finally {
            copyRefreshing = false
        }
    }

    // Errors about copies only set the copies reason; others mark the whole load as failed.
    fun failed(e: Throwable, copiesOnly: Boolean) {
        // Falls back to toString when the exception has no message, so the reason shown is never
        // null.
        val reason = e.message ?: e.toString()
        if (copiesOnly) {
            copiesReason.value = reason
        } else {
            loadFailed.value = true
            loadReason.value = reason
        }
    }

    fun createConnection() {
        // Set before launching, so the busy state shows at once rather than after the coroutine
        // starts.
        creating.value = true
        scope.launch {
            try {
                // The label is trimmed, so "  laptop " is sent as "laptop"; keyCopied is cleared
                // so the new key starts out as not yet copied.
                created.value = withContext(Dispatchers.IO) { api.createConnection(label.value.trim()) }
                keyCopied.value = false
            } catch (e: Exception) {
                failed(e, false)
            }
            // Reloads whether or not creation succeeded, so the list matches the server either
            // way.
            reloadConnections(connections, copies, copiesReason, loadFailed, loadReason)
            creating.value = false
        }
    }

    fun deleteCopy(copy: ServerApi.Media) {
        // A set keyed by name, so a second tap on the same copy adds nothing.
        deletingCopies.value = deletingCopies.value + copy.name
        scope.launch {
            try {
                withContext(Dispatchers.IO) { api.deleteMedia(copy.name) }
                // Removes the copy locally instead of reloading; a null list stays null.
                copies.value = copies.value?.filter { it.name != copy.name }
            } catch (e: Exception) {
                // A 404 means the copy is already gone on the server.
                if (e is ServerApi.Refused && e.status == 404) {
                    copies.value = copies.value?.filter { it.name != copy.name }
                } else {
                    failed(e, true)
                }
            }
            // Runs after both success and failure, so the copy's busy mark is always cleared.
            deletingCopies.value = deletingCopies.value - copy.name
        }
    }

    fun disconnect(connection: ServerApi.Connection) {
        scope.launch {
            try {
                // A failed disconnect is recorded, and the reload below still runs.
                withContext(Dispatchers.IO) { api.disconnect(connection.id) }
            } catch (e: Exception) {
                failed(e, false)
            }
            reloadConnections(connections, copies, copiesReason, loadFailed, loadReason)
        }
    }

    // Keyed on Unit, so the first load runs once when the screen enters composition.
    LaunchedEffect(Unit) {
        reloadConnections(connections, copies, copiesReason, loadFailed, loadReason)
    }
    McutScaffold(
        title = McutStrings.ConnectAiTitle,
        onBack = onBack
    ) { inner -> content(inner, api, refresh, fmt, scheme, context, connections, loadFailed, loadReason, copies, copiesFailed, copiesReason, shareOpen, shareUrl, copyRefreshing, label, created, keyCopied, creating, deletingCopies, ::createConnection, ::deleteCopy, ::disconnect) }
}
