package app.mcut.account

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.mcut.R
import app.mcut.settings.Page
import kotlinx.coroutines.launch

private const val EXPORT_FILE = "mcut-data.json"
private const val EXPORT_TYPE = "application/json"
/**
 * The error dialog always shows this key's message; errorText is not read here.
 */
private const val OTHER_KEY = "error.other"

@Composable
fun AccountScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Jobs started from this scope are cancelled when AccountScreen leaves the composition,
    // including a save still in progress.
    val scope = rememberCoroutineScope()
    // These states use plain remember, so they reset when the activity is recreated. A document
    // chosen after that finds pendingContent null and is not written.
    val exporting = remember { mutableStateOf(false) }
    // Drives the error dialog.
    val showErrorDialog = remember { mutableStateOf(false) }
    // Drives the restore confirmation dialog.
    val showConfirmDialog = remember { mutableStateOf(false) }
    val showPicker = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val errorText = remember { mutableStateOf<String?>(null) }
    val showSaveDialog = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    // The backup text waiting to be written once a location is chosen.
    val pendingContent = remember { mutableStateOf<String?>(null) }
    val exportMessage = remember { mutableStateOf<String?>(null) }

    // Opens the system save-location dialog. The pending content is consumed either way;
    // without a chosen document or content the save is cancelled.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument(EXPORT_TYPE),
    ) { target: Uri? ->
        val content = pendingContent.value
        // Cleared before the save starts, so a later picker result cannot write this backup a
        // second time.
        pendingContent.value = null
        if (target != null && content != null) {
            // save() runs only when both a document and content are present.
            scope.launch { save(context, target, content, exportMessage, saving) }
        } else {
            // When the picker is cancelled or no content is waiting, the save ends here, because
            // save() never runs to finish it.
            saving.value = false
        }
    }

    Page(title = stringResource(R.string.settings_account), onBack = onBack) {
        AccountContent(
            scope,
            launcher,
            exporting,
            showPicker,
            showErrorDialog,
            saving,
            exportMessage,
            pendingContent,
            showConfirmDialog,
            showSaveDialog,
            errorText,
            busy,
        )
    }

    if (showErrorDialog.value) {
        AlertDialog(
            // Surface the testTag to UiAutomator as the resourceId attribute.
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            onDismissRequest = { showErrorDialog.value = false },
            title = { Text(stringResource(R.string.data_error_title)) },
            text = { Text(errorCodeToMessage(OTHER_KEY)) },
            confirmButton = {
                ErrorDialogConfirmButton(scope, showErrorDialog, exporting)
            },
            dismissButton = { ErrorDialogDismissButton(showErrorDialog) },
        )
    }

    if (showConfirmDialog.value) {
        AlertDialog(
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            onDismissRequest = { showConfirmDialog.value = false },
            title = { Text(stringResource(R.string.account_restore_confirm_title)) },
            text = { Text(stringResource(R.string.account_restore_confirm)) },
            confirmButton = {
                RestoreConfirmButton(
                    scope,
                    showConfirmDialog,
                    showPicker,
                    showSaveDialog,
                    busy,
                    errorText,
                )
            },
            dismissButton = { RestoreDismissButton(showConfirmDialog) },
        )
    }
}
