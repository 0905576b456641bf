/*
 * Runs the screen where a signed-in user creates AI connections, sees each new token once,
 * disconnects connections and manages the AI copies. ConnectAiScreen owns all screen state as
 * remembered MutableStates and passes them to Settings, which draws the page and launches the
 * create and single-copy delete calls in the screen's coroutine scope. connectAiScreenReload
 * fetches both lists, and every failure goes through connectAiScreenFailed, which puts the reason
 * under the form or under the copies. Three dialogs handle disconnect, delete-all and leaving with
 * an uncopied token. copyText puts values on the clipboard and clears sensitive ones after a
 * timer.
 */
package app.mcut.ai

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.R
import app.mcut.account.Account
import app.mcut.account.FailureText
import app.mcut.account.Field
import app.mcut.account.Note
import app.mcut.account.ServerApi
import app.mcut.account.SignInButtons
import app.mcut.account.isSignedOut
import app.mcut.account.sentenceKey
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.settings.Page
import app.mcut.ui.PrimaryButton
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.formatDate

@Composable
fun ConnectAiScreen(onBack: () -> Unit) {
    // Coroutines launched here are cancelled when the screen leaves composition, so a request
    // still running then is dropped with it.
    val scope = rememberCoroutineScope()
    // The default label is read once; remember has no key, so the user's edits survive
    // recomposition and are never reset to it.
    val defaultLabel = stringResource(R.string.ai_connection_default)
    val label = remember { mutableStateOf(defaultLabel) }
    // Null means not loaded yet; Settings shows a spinner for connections until the first reload
    // sets a list, even an empty one.
    val connections = remember { mutableStateOf<List<ServerApi.Connection>?>(null) }
    val copies = remember { mutableStateOf<List<ServerApi.Media>?>(null) }
    // Holds the sentence key of the last failure about the copies, written by
    // connectAiScreenFailed when exportError is true.
    val copiesReason = remember { mutableStateOf<String?>(null) }
    // The connection just made, whose token is shown once; confirmed once the token was copied.
    val pending = remember { mutableStateOf<ServerApi.NewConnection?>(null) }
    // Reset to false after every successful create, so each new token must be copied again before
    // leaving goes unasked.
    val confirmed = remember { mutableStateOf(false) }
    // True while a create call runs; it disables the create button so a second request cannot
    // start meanwhile.
    val creating = remember { mutableStateOf(false) }
    // Ids of connections with a disconnect in flight; as a set, adding an id twice keeps one
    // entry.
    val disconnecting = remember { mutableStateOf(emptySet<String>()) }
    // Names of copies whose delete is in flight; deleteCopy adds a name before the request and
    // removes it on both outcomes.
    val deletingCopies = remember { mutableStateOf(emptySet<String>()) }
    val deletingAll = remember { mutableStateOf(false) }
    // The connection whose disconnect dialog is open; null hides the dialog.
    val selected = remember { mutableStateOf<ServerApi.Connection?>(null) }
    val confirmDeleteAll = remember { mutableStateOf(false) }
    val showConfirm = remember { mutableStateOf(false) }
    // Set with connectReason by failures outside the copies; Settings then shows FailureText under
    // the form.
    val connectFailed = remember { mutableStateOf(false) }
    val connectReason = remember { mutableStateOf<String?>(null) }
    // Its value keys the reload effect below, so a sign-in or sign-out refetches both lists.
    val signedIn = Account.isSignedIn
    // Reloads whenever the sign-in state changes.
    LaunchedEffect(signedIn) { connectAiScreenReload(connections, copies, copiesReason, connectFailed, connectReason) }
    // Leaving with an unconfirmed pending connection asks first.
    val askBeforeLeaving = pending.value != null && !confirmed.value && signedIn
    // Enabled only while askBeforeLeaving holds; otherwise system back passes through to the outer
    // handler and leaves without asking.
    BackHandler(askBeforeLeaving) { showConfirm.value = true }
    val homeTitle = stringResource(R.string.home_ai)
    // The page's own back action follows the same rule as system back, so both routes ask before
    // dropping an uncopied token.
    Page(
        homeTitle,
        { if (askBeforeLeaving) showConfirm.value = true else onBack() },
    ) {
        // The states go down as MutableState objects, so writes inside Settings reach the dialogs
        // drawn below.
        Settings(
            signedIn = signedIn,
            scope = scope,
            label = label,
            creating = creating,
            connectFailed = connectFailed,
            pending = pending,
            confirmed = confirmed,
            connectReason = connectReason,
            connections = connections,
            copies = copies,
            copiesReason = copiesReason,
            disconnecting = disconnecting,
            selected = selected,
            deletingCopies = deletingCopies,
            deletingAll = deletingAll,
            confirmDeleteAll = confirmDeleteAll,
        )
    }
    // The row shows as busy until the disconnect and the reload after it are done; the reload
    // uses the screen scope, so it keeps running after this dialog closes on the same click.
    selected.value?.let { connection ->
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { selected.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        Account.api?.let { api ->
                            disconnecting.value += connection.id
                            scope.launch {
                                disconnectAiConnection(connection, api, pending, copiesReason, connectFailed,
                                    connectReason, connections, copies, disconnecting)
                            }
                        }
                        selected.value = null
                    },
                    modifier = Modifier.testTag("ai.disconnectConfirm"),
                    content = disconnectButtonLabel,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { selected.value = null },
                    modifier = Modifier.testTag("ai.disconnectCancel"),
                    content = disconnectCancelLabel,
                )
            },
            title = { Text(stringResource(R.string.ai_disconnect_title, connection.label)) },
            text = disconnectNote,
            modifier = Modifier.semantics { testTagsAsResourceId = true }
        )
    }
    // Deleting all copies is asked first; the list empties only once the server has deleted them.
    if (confirmDeleteAll.value) {
        AlertDialog(
            onDismissRequest = { confirmDeleteAll.value = false },
            // A dialog opens as its own node outside the page, so a tag on the
            // page is never in this tree; the root carries it instead.
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            confirmButton = {
                TextButton(
                    modifier = Modifier.testTag("ai.copiesDeleteAllConfirm"),
                    onClick = {
                        confirmDeleteAll.value = false
                        Account.api?.let { api ->
                            deletingAll.value = true
                            // Clears an older copies failure so it does not show while the
                            // delete-all runs.
                            copiesReason.value = null
                            scope.launch {
                                deleteAllAiMedia(api, copies, copiesReason, connectFailed, connectReason, deletingAll)
                            }
                        }
                    },
                    content = deleteAllCopiesButtonLabel,
                )
            },
            dismissButton = {
                TextButton(
                    modifier = Modifier.testTag("ai.copyCancel"),
                    onClick = { confirmDeleteAll.value = false },
                    content = deleteAllCopiesCancelLabel,
                )
            },
            title = deleteAllCopiesTitle,
        )
    }
    // Confirming calls onBack directly, since the user already chose to leave; cancelling keeps
    // the token on screen.
    if (showConfirm.value) {
        AlertDialog(
            onDismissRequest = { showConfirm.value = false },
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            confirmButton = {
                TextButton(
                    modifier = Modifier.testTag("ai.tokenLeave"),
                    onClick = {
                        showConfirm.value = false
                        onBack()
                    },
                    content = leaveButtonLabel,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showConfirm.value = false },
                    content = leaveCancelLabel,
                )
            },
            title = leaveTitle,
            text = leaveNote,
        )
    }
}

/**
 * 3 × 60,000 = 180,000 ms, the delay before copyText clears a sensitive clip.
 */
private const val CLIPBOARD_EXPIRY_MS = 3L * 60_000L

internal const val COPIED_MS = 2_000L

private const val IMAGE = "image"
/**
 * A delete answered with this status counts as done in deleteCopy.
 */
internal const val HTTP_NOT_FOUND = 404

private const val MASK = "\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022\u2022"

/**
 * The page: sign-in first; then a new connection (its token shown once, with the URL to give the
 * AI app), the connections with their disconnect, and the AI copies.
 */
@Composable
private fun ColumnScope.Settings(
    signedIn: Boolean,
    scope: CoroutineScope,
    label: MutableState<String>,
    creating: MutableState<Boolean>,
    connectFailed: MutableState<Boolean>,
    pending: MutableState<ServerApi.NewConnection?>,
    confirmed: MutableState<Boolean>,
    connectReason: MutableState<String?>,
    connections: MutableState<List<ServerApi.Connection>?>,
    copies: MutableState<List<ServerApi.Media>?>,
    copiesReason: MutableState<String?>,
    disconnecting: MutableState<Set<String>>,
    selected: MutableState<ServerApi.Connection?>,
    deletingCopies: MutableState<Set<String>>,
    deletingAll: MutableState<Boolean>,
    confirmDeleteAll: MutableState<Boolean>,
) {
    // Read once per composition; after the null check below, the lambdas capture this non-null
    // value.
    val api = Account.api
    // weight(1f) gives the page the height left in the ColumnScope, and verticalScroll lets longer
    // content scroll inside it.
    val page = Modifier
        .weight(1f)
        .fillMaxWidth()
        .verticalScroll(rememberScrollState())
        .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.md)
    // Signed out or without an api, only the sign-in prompt shows; the early return keeps the
    // create and delete lambdas from being built.
    if (!signedIn || api == null) {
        Column(page, verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md)) {
            Note(stringResource(R.string.ai_sign_in_first))
            SignInButtons()
        }
        return
    }
    // Clears an older connect failure before the call; the reload runs after success and failure
    // alike, so a new connection appears in the list, and only then is creating released.
    val create: () -> Unit = {
        creating.value = true
        connectFailed.value = false
        scope.launch {
            try {
                // The label is trimmed before sending, so "  Laptop " is created as "Laptop"; the
                // call runs on IO and the result is stored back on the scope's thread.
                pending.value = withContext(Dispatchers.IO) { api.createConnection(label.value.trim()) }
                // A new token starts as not yet copied.
                confirmed.value = false
            } catch (e: Exception) {
                // exportError false places the reason under the connection form.
                connectAiScreenFailed(copiesReason, connectFailed, connectReason, e, exportError = false)
            }
            connectAiScreenReload(connections, copies, copiesReason, connectFailed, connectReason)
            creating.value = false
        }
    }
    // Removes one copy by name without a reload; the other copies keep their shown state.
    val deleteCopy: (ServerApi.Media) -> Unit = { copy ->
        // Marked before the request starts, so the copy shows as being deleted while it runs.
        deletingCopies.value += copy.name
        scope.launch {
            try {
                withContext(Dispatchers.IO) { api.deleteMedia(copy.name) }
                // Filtering by name drops every entry with that name; a list that is still null
                // stays null.
                copies.value = copies.value?.filter { it.name != copy.name }
            } catch (e: Exception) {
                // A 404 means the copy is already gone on the server.
                if (e is ServerApi.Refused && e.status == HTTP_NOT_FOUND) {
                    copies.value = copies.value?.filter { it.name != copy.name }
                } else {
                    // Any other failure leaves the copy in the list and shows the reason under the
                    // copies.
                    connectAiScreenFailed(copiesReason, connectFailed, connectReason, e, exportError = true)
                }
            }
            // Runs after both the success and the failure path, so the row never stays marked busy
            // once the call returns.
            deletingCopies.value -= copy.name
        }
    }
    Column(page, verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md)) {
        Note(stringResource(R.string.ai_connect_intro))
        // While pending holds a connection, the form is replaced by the token and URL, so no
        // second connection can be created from here.
        val made = pending.value
        if (made != null) {
            // The token is copied as sensitive; the callback sets confirmed, which turns off the
            // ask-before-leaving prompt.
            Secret(made.token, stringResource(R.string.ai_copy_token), "ai.copyToken", sensitive = true) { confirmed.value = true }
            // The URL is copied plainly and does not count as confirming the token.
            Secret(api.mcpUrl, stringResource(R.string.ai_copy_url), "ai.copyUrl")
            Note(stringResource(R.string.ai_how_to_claude))
        } else {
            // The button is enabled only with a non-blank label and no create running; a label of
            // only spaces keeps it disabled.
            Field(label.value, stringResource(R.string.ai_connection_label), { label.value = it })
            PrimaryButton(
                stringResource(R.string.ai_create_connection), create,
                Modifier.testTag("ai.createConnection"),
                enabled = !creating.value && label.value.isNotBlank(),
            )
        }
        if (connectFailed.value) FailureText(stringResource(R.string.ai_connect_failed), connectReason.value)
        val list = connections.value
        // Null shows a spinner, an empty list a note, otherwise one row per connection; a row is
        // busy while its id is in disconnecting.
        when {
            list == null -> Spinner()
            list.isEmpty() -> Note(stringResource(R.string.ai_no_connections), Modifier.testTag("ai.noConnections"))
            else -> for (connection in list) {
                ConnectionRow(connection, connection.id in disconnecting.value) { selected.value = connection }
            }
        }
        // Copies gets plain values rather than states; its delete-all callback only opens the
        // confirm dialog.
        Copies(copies.value, deletingCopies.value, deletingAll.value, copiesReason.value, deleteCopy) { confirmDeleteAll.value = true }
    }
}

/** Loads the connections and the AI copies; a list whose call fails keeps what it showed. */
internal suspend fun connectAiScreenReload(
    connections: MutableState<List<ServerApi.Connection>?>,
    copies: MutableState<List<ServerApi.Media>?>,
    copiesReason: MutableState<String?>,
    connectFailed: MutableState<Boolean>,
    connectReason: MutableState<String?>,
) {
    // Signed out there is nothing to fetch; empty lists move the page past loading.
    val api = Account.api
    // Empty lists are set here, so the spinner stops.
    if (api == null) {
        connections.value = emptyList()
        copies.value = emptyList()
        return
    }
    try {
        // On success the server's list replaces the shown one.
        connections.value = withContext(Dispatchers.IO) { api.connections() }
    } catch (e: Exception) {
        // Only a first load that fails falls back to an empty list; a later failure keeps the
        // previous list on screen.
        if (connections.value == null) connections.value = emptyList()
        connectAiScreenFailed(copiesReason, connectFailed, connectReason, e, exportError = false)
    }
    // In its own try, so a failed connections call still lets the copies load.
    try {
        copies.value = withContext(Dispatchers.IO) { api.media() }
    } catch (e: Exception) {
        if (copies.value == null) copies.value = emptyList()
        // exportError true places this reason under the copies, not under the connection form.
        connectAiScreenFailed(copiesReason, connectFailed, connectReason, e, exportError = true)
    }
}

/**
 * Reports a failed call: a rejected token signs the account out; a failure about the copies
 * ([exportError]) goes under the copies, any other under the connections.
 */
internal fun connectAiScreenFailed(
    copiesReason: MutableState<String?>,
    connectFailed: MutableState<Boolean>,
    connectReason: MutableState<String?>,
    e: Exception,
    exportError: Boolean,
) {
    // Every failure is logged, including one that signs the account out.
    Log.w("mcut", "Connect AI: a call failed", e)
    // For a rejected token no reason is stored, so no failure text is set for it here.
    if (e.isSignedOut()) {
        Account.tokenRejected()
        return
    }
    // Copies failures set only copiesReason; other failures set both the flag and the reason shown
    // under the form.
    if (exportError) {
        copiesReason.value = e.sentenceKey()
    } else {
        connectFailed.value = true
        connectReason.value = e.sentenceKey()
    }
}

/**
 * Puts value on the clipboard; when sensitive, it marks the clip and schedules its clearing.
 */
internal fun copyText(context: Context, value: String, sensitive: Boolean) {
    // Without a clipboard service it returns before copying, and no clearing timer is scheduled.
    val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
    val clip = ClipData.newPlainText(null, value)
    // On API 33 and above this platform extra asks the system to hide the clip's preview; older
    // versions get an unmarked clip.
    if (sensitive && Build.VERSION.SDK_INT >= 33) {
        clip.description.extras = PersistableBundle().apply {
            putBoolean("android.content.extra.IS_SENSITIVE", true)
        }
    }
    clipboard.setPrimaryClip(clip)
    if (sensitive) {
        // Clear a sensitive value after three minutes, unless something else was copied meanwhile.
        Handler(Looper.getMainLooper()).postDelayed({
            // A failed clipboard read yields null, as it does while the app is in the background;
            // the clip cannot be checked then, so it is cleared.
            val current = runCatching {
                // Only the first item's text is compared with the copied value.
                clipboard.primaryClip?.getItemAt(0)?.text?.toString()
            }.getOrNull()
            // When the clip can be read, it is cleared only while it still holds this exact text,
            // so a newer copy by the user or another app survives the timer.
            if (current == null || current == value) {
                clipboard.clearPrimaryClip()
            }
        }, CLIPBOARD_EXPIRY_MS)
    }
}

@Composable
private fun ConnectionRow(
    connection: ServerApi.Connection,
    busy: Boolean,
    onDisconnect: () -> Unit,
) {
    // The default locale as a language tag, such as "en-US", passed to formatDate.
    val locale = Locale.getDefault().toLanguageTag()
    // The last use when known, otherwise the creation time; both are milliseconds. For
    // 1,700,000,000,000 ms in a zone two hours ahead, formatDate gets 1,700,000,000 s and an
    // offset of 7,200,000 ms / 1000 = 7,200 s, the offset in force at that instant.
    val usedMs = connection.lastUsed ?: connection.created
    val dateText = formatDate(
        usedMs / 1000L,
        TimeZone.getDefault().getOffset(usedMs) / 1000,
        locale,
    )

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.tapTarget)
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .background(Tokens.Colors.surface)
            .padding(start = Tokens.Spacing.md),
    ) {
        // Decorative, so it has no content description.
        Icon(
            McutIcons.sparkles,
            contentDescription = null,
            modifier = Modifier.size(Tokens.Size.icon),
            tint = Tokens.Colors.accent,
        )

        // Taking the remaining width lets a long label end in an ellipsis instead of pushing the
        // disconnect action off the row.
        Column(
            Modifier
                .weight(1f)
                .padding(vertical = Tokens.Spacing.xs),
        ) {
            Text(
                connection.label,
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.body,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                dateText,
                color = Tokens.Colors.textMuted,
                fontSize = Tokens.FontSize.caption,
                maxLines = 1,
            )
        }

        if (busy) {
            Spinner()
        }

        // Disabled while busy, so a second disconnect cannot be started for the same connection.
        TextAction(
            label = stringResource(R.string.ai_disconnect),
            color = Tokens.Colors.danger,
            modifier = Modifier.testTag("ai.disconnect"),
            enabled = !busy,
            onClick = onDisconnect,
        )
    }
}
