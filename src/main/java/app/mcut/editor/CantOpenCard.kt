/*
 * Stands in for the editor when a project can't be opened, offering to close it or delete it.
 * Close and the system back gesture both just call onClose. Delete only raises a confirmation
 * dialog, driven by the showDelete state. Confirming it deletes the local copy through the store's
 * queue, tells Sync the project is gone, and then closes.
 */
package app.mcut.editor

// The can't-open card of EditorView.4.kt, whose other part (a dock-only EditorContent of another
// layout) stays out of the build.

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import app.mcut.ProjectStore
import app.mcut.R
import app.mcut.account.Sync
import app.mcut.generated.Tokens
import app.mcut.ui.PrimaryButton
import uniffi.mcut_ffi.projectInfo

/** Shown when a project can't be opened: close it, or delete it after confirming. */
@Composable
internal fun CantOpenCard(store: ProjectStore, projectId: String, onClose: () -> Unit) {
    // Survives recomposition, so the dialog stays open until it is confirmed, cancelled or
    // dismissed.
    var showDelete by remember { mutableStateOf(false) }
    // Keyed on projectId, so the project is read once per id rather than on every recomposition.
    val name = remember(projectId) {
        // This card exists for projects that fail to load, so any failure to load or read the name
        // gives an empty name instead of throwing.
        runCatching { projectInfo(store.load(projectId)).name }.getOrNull() ?: ""
    }
    // System back does the same as the Close button.
    BackHandler(onBack = onClose)
    // The insets padding keeps the content clear of the system bars. testTagsAsResourceId exposes
    // the test tags below as resource ids, so UI tests can find them.
    Column(
        Modifier
            .fillMaxSize()
            .background(Tokens.Colors.background)
            .semantics { testTagsAsResourceId = true }
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(Tokens.Spacing.xl),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            stringResource(R.string.editor_cant_open),
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.title,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier.testTag("editor.cantOpen"),
        )
        Text(
            stringResource(R.string.editor_cant_open_note),
            color = Tokens.Colors.textSecondary,
            fontSize = Tokens.FontSize.body,
            textAlign = TextAlign.Center,
        )
        PrimaryButton(stringResource(R.string.common_close), onClick = onClose)
        // Deletes nothing by itself; it only opens the confirmation below.
        SheetButton(
            stringResource(R.string.draft_delete),
            onClick = { showDelete = true },
            modifier = Modifier.testTag("editor.cantOpenDelete"),
        )
    }
    // Tapping outside the dialog, Cancel and Confirm all reset showDelete, which hides the dialog
    // again.
    if (showDelete) {
        // The dialog carries its own semantics modifier because it shows in a separate window from
        // the Column above.
        AlertDialog(
            onDismissRequest = { showDelete = false },
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            title = null,
            text = {
                Text(stringResource(R.string.draft_delete_confirm, name))
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDelete = false
                        // Read the sync record now, before the local copy is deleted.
                        val sync = store.syncRecord(projectId)
                        store.post { store.delete(projectId) }
                        Sync.deleted(projectId, sync)
                        onClose()
                    },
                    modifier = Modifier.testTag("draft.confirmDelete"),
                ) {
                    // Drawn in the danger colour to mark that the delete can't be undone from
                    // here.
                    Text(stringResource(R.string.draft_delete), color = Tokens.Colors.danger)
                }
            },
            dismissButton = {
                TextButton(onClick = { showDelete = false }) { Text(stringResource(R.string.common_cancel), color = Tokens.Colors.textSecondary) }
            },
        )
    }
}
