package app.mcut.account

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.AlertDialog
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

@Composable
fun AccountScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // Jobs started from this scope are cancelled when AccountScreen leaves the composition,
    // including a save still in progress.
    val scope = rememberCoroutineScope()
    // These states use plain remember, so they reset when the activity is recreated. A document
    // chosen after that finds pendingContent null and is not written.
    val exporting = remember { mutableStateOf(false) }
    val exportMessage = remember { mutableStateOf<String?>(null) }
    val signingOut = remember { mutableStateOf(false) }
    val deleting = remember { mutableStateOf(false) }
    // Drive the sign-out and delete confirmation dialogs.
    val showSignOutDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    val deleteFailed = remember { mutableStateOf(false) }
    val deleteError = remember { mutableStateOf("") }
    val deleted = remember { mutableStateOf(false) }
    // The export text waiting to be written once a location is chosen.
    val pendingContent = remember { mutableStateOf<String?>(null) }

    // Opens the system save-location dialog. The pending content is consumed either way;
    // without a chosen document or content the save is cancelled.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument(EXPORT_TYPE),
    ) { target: Uri? ->
        val content = pendingContent.value
        // Cleared before the save starts, so a later picker result cannot write this export a
        // second time.
        pendingContent.value = null
        if (target != null && content != null) {
            // saveExport() runs only when both a document and content are present.
            scope.launch { saveExport(context, target, content, exportMessage, exporting) }
        } else {
            // When the picker is cancelled or no content is waiting, the export ends here, because
            // saveExport() never runs to finish it.
            exporting.value = false
        }
    }

    Page(title = stringResource(R.string.settings_account), onBack = onBack) {
        AccountPage(
            scope,
            launcher,
            signingOut,
            deleting,
            showSignOutDialog,
            exporting,
            exportMessage,
            pendingContent,
            showDeleteDialog,
            deleteFailed,
            deleteError,
            deleted,
        )
    }

    if (showSignOutDialog.value) {
        AlertDialog(
            // Surface the testTag to UiAutomator as the resourceId attribute.
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            onDismissRequest = { showSignOutDialog.value = false },
            title = AccountScreenSingletons.signOutTitle,
            text = AccountScreenSingletons.signOutNote,
            confirmButton = { SignOutConfirmButton(showSignOutDialog, signingOut, scope) },
            dismissButton = { SignOutCancelButton(showSignOutDialog) },
        )
    }

    if (showDeleteDialog.value) {
        AlertDialog(
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            onDismissRequest = { showDeleteDialog.value = false },
            title = AccountScreenSingletons.deleteTitle,
            text = AccountScreenSingletons.deleteNote,
            confirmButton = {
                DeleteConfirmButton(showDeleteDialog, deleting, deleteFailed, deleteError, deleted, scope)
            },
            dismissButton = { DeleteCancelButton(showDeleteDialog) },
        )
    }
}
