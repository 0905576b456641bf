package app.mcut.ai

import androidx.activity.compose.BackHandler
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.mcut.R
import app.mcut.account.Account
import app.mcut.account.ServerApi
import app.mcut.settings.Page
import kotlinx.coroutines.launch

@Composable
fun ConnectAiScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    // remember has no key, so label takes this text only on first composition. A later change of
    // the resource, such as a locale switch, does not reset it.
    val defaultLabel = stringResource(R.string.ai_connection_default)
    val label = remember { mutableStateOf(defaultLabel) }
    // Starts as null rather than empty, so "nothing loaded yet" stays distinct from "no
    // connections".
    val connections = remember { mutableStateOf<List<ServerApi.Connection>?>(null) }
    val copies = remember { mutableStateOf<List<ServerApi.Media>?>(null) }
    val copiesReason = remember { mutableStateOf<String?>(null) }
    val pending = remember { mutableStateOf<ServerApi.Connection?>(null) }
    val confirmed = remember { mutableStateOf(false) }
    val showAddDialog = remember { mutableStateOf(false) }
    val selectedIds = remember { mutableStateOf(emptySet<String>()) }
    val copyIds = remember { mutableStateOf(emptySet<String>()) }
    val showCopies = remember { mutableStateOf(false) }
    val selected = remember { mutableStateOf<ServerApi.Connection?>(null) }
    val showDisconnectDialog = remember { mutableStateOf(false) }
    val showConfirm = remember { mutableStateOf(false) }
    val connectFailed = remember { mutableStateOf(false) }
    val connectReason = remember { mutableStateOf<String?>(null) }
    // Read on every recomposition. When it flips, the keyed effect below restarts, and any reload
    // still running for the old value is cancelled.
    val signedIn = Account.isSignedIn()
    // Reloads whenever the sign-in state changes.
    LaunchedEffect(signedIn) { reload(connections, copies, copiesReason, connectFailed, connectReason) }
    // Leaving with an unconfirmed pending connection asks first.
    val canGoBack = pending.value != null && !confirmed.value && signedIn
    // Enabled only while canGoBack holds; otherwise system back passes through to the outer
    // handler and leaves without asking.
    BackHandler(canGoBack) { showConfirm.value = true }
    val homeTitle = stringResource(R.string.home_ai)
    Page(
        homeTitle,
        { if (canGoBack) showConfirm.value = true else onBack() },
    ) {
        Settings(
            signedIn = signedIn,
            scope = scope,
            label = label,
            showAddDialog = showAddDialog,
            connectFailed = connectFailed,
            pending = pending,
            confirmed = confirmed,
            connectReason = connectReason,
            connections = connections,
            copies = copies,
            copiesReason = copiesReason,
            selectedIds = selectedIds,
            selected = selected,
            copyIds = copyIds,
            showCopies = showCopies,
            showDisconnectDialog = showDisconnectDialog,
        )
    }
    // The disconnect call runs before the reload is launched. Reload uses the screen scope, so it
    // keeps running after this dialog closes on the same click. Clearing pending makes canGoBack
    // false, so the next back press leaves without the discard prompt.
    selected.value?.let { connection ->
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { selected.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        ConnectAi.disconnect(connection.id)
                        scope.launch { reload(connections, copies, copiesReason, connectFailed, connectReason) }
                        selected.value = null
                        selectedIds.value = emptySet()
                        pending.value = null
                    },
                    modifier = Modifier.testTag("ai.disconnectConfirm")
                ) { Text(stringResource(R.string.ai_connection_disconnect)) }
            },
            dismissButton = {
                TextButton(
                    onClick = { selected.value = null },
                    modifier = Modifier.testTag("ai.disconnectCancel")
                ) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.ai_disconnect_title, connection.label)) },
            text = { Text(stringResource(R.string.ai_disconnect_body)) },
            modifier = Modifier.semantics { testTagsAsResourceId = true }
        )
    }
    // Confirming here hides the copies list and clears copy results and the connect error. The
    // page then shows no stale outcome from before.
    if (showDisconnectDialog.value) {
        AlertDialog(
            onDismissRequest = { showDisconnectDialog.value = false },
            // A dialog opens as its own node outside the page, so a tag on the
            // page is never in this tree; the root carries it instead.
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            confirmButton = {
                TextButton(
                    modifier = Modifier.testTag("ai.disconnectConfirm"),
                    onClick = {
                        showDisconnectDialog.value = false
                        showCopies.value = false
                        scope.launch {
                            copies.value = null
                            copiesReason.value = null
                            connectFailed.value = false
                            connectReason.value = null
                        }
                    },
                ) { Text(stringResource(R.string.ai_connection_disconnect)) }
            },
            dismissButton = {
                TextButton(
                    modifier = Modifier.testTag("ai.copyCancel"),
                    onClick = { showDisconnectDialog.value = false },
                ) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.ai_connection_disconnect)) },
        )
    }
    // Confirming leaves through onBack without clearing pending, so the pending entry is left as
    // it stands.
    if (showConfirm.value) {
        AlertDialog(
            onDismissRequest = { showConfirm.value = false },
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            confirmButton = {
                TextButton(
                    modifier = Modifier.testTag("ai.discardConfirm"),
                    onClick = {
                        showConfirm.value = false
                        onBack()
                    },
                ) { Text(stringResource(R.string.cdm_save)) }
            },
            dismissButton = {
                TextButton(
                    modifier = Modifier.testTag("ai.discardCancel"),
                    onClick = { showConfirm.value = false },
                ) { Text(stringResource(R.string.cancel)) }
            },
            title = { Text(stringResource(R.string.ai_discard_added)) },
            text = { Text(stringResource(R.string.ai_discard_added_body)) },
        )
    }
}

/**
 * 3 × 60,000 = 180,000 ms, three minutes.
 */
private const val CLIPBOARD_EXPIRY_MS = 3L * 60_000L

/**
 * 2,000 ms, two seconds.
 */
private const val COPIED_MS = 2_000L

private const val IMAGE = "image"
private const val HTTP_NOT_FOUND = 404

private const val MASK = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022"
