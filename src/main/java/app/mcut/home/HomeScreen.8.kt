/*
 * Builds the home screen's confirmation dialogs: a delete dialog whose confirm-button tag and
 * message switch between AI-project and draft wording, plus Save and Cancel buttons for renaming.
 * Button labels come from HomeDialogLabels, which receives each button's row scope. No button
 * closes anything itself; clicks go only to the caller's callbacks.
 */
package app.mcut.home

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.mcut.R

@Composable
internal fun DeleteDialog(
    name: String,
    aiProject: Boolean,
    onDismiss: () -> Unit,
    onDelete: () -> Unit
) {
    // Back presses and outside taps call onDismiss, the same as Cancel. The message inserts name
    // into the chosen string resource.
    AlertDialog(
        // Expose the dialog's test tags as resource ids.
        modifier = Modifier.semantics { testTagsAsResourceId = true },
        onDismissRequest = onDismiss,
        confirmButton = {

            TextButton(onClick = onDelete,
                modifier = Modifier.testTag(
                    if (aiProject) "ai.confirmDelete" else "draft.confirmDelete"
                ),
            ) {
                HomeDialogLabels.deleteLabel(this)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                HomeDialogLabels.deleteCancelLabel(this)
            }
        },
        text = { Text(
            stringResource(
                if (aiProject) R.string.ai_delete_confirm
                else R.string.draft_delete_confirm, name
            )
        )
        },
    )
}

@Composable
private fun RenameConfirmButton(onConfirm: () -> Unit, enabled: Boolean) {
    // While enabled is false the button ignores clicks, so onConfirm cannot fire; the caller
    // decides when the input is acceptable.
    TextButton(onClick = onConfirm, enabled = enabled) {
        HomeDialogLabels.saveLabel(this)
    }
}

@Composable
private fun RenameCancelButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) {
        HomeDialogLabels.renameCancelLabel(this)
    }
}
