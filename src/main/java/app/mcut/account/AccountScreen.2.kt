/*
 * Account screen pieces that share MutableState flags owned by the caller. The page reads these
 * flags to enable, disable or decorate its buttons, and the confirm buttons write them around the
 * Account calls they launch on the given coroutine scope. Sign-out and delete each take two steps:
 * the page button only raises a confirm flag, and a separate confirm button clears that flag and
 * starts the work. While deleting is true, sign-out and export are disabled, and while signing
 * out, delete is disabled.
 */
package app.mcut.account

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.mcut.R
import app.mcut.editor.SheetButton
import app.mcut.generated.Tokens
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Scrolling page body: account actions when signed in, sign-in options otherwise.
@Composable
internal fun ColumnScope.AccountPage(
    scope: CoroutineScope,
    launcher: ManagedActivityResultLauncher<String, Uri?>,
    signingOut: MutableState<Boolean>,
    deleting: MutableState<Boolean>,
    signOutConfirmShown: MutableState<Boolean>,
    exporting: MutableState<Boolean>,
    exportError: MutableState<String?>,
    pendingExport: MutableState<String?>,
    deleteConfirmShown: MutableState<Boolean>,
    deleteFailed: MutableState<Boolean>,
    deleteError: MutableState<String>,
    deleted: MutableState<Boolean>,
) {
    // weight(1f) gives this column the height left over in the parent ColumnScope, so only this
    // body scrolls.
    Column(
        modifier =
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md),
    ) {
        if (Account.isSignedIn) {
            // A null user name renders as blank text.
            val name = Account.userName.orEmpty()
            Text(
                text = name,
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.title,
                fontWeight = FontWeight.SemiBold,
            )
            // This click only opens the confirmation. SignOutConfirmButton does the actual
            // sign-out.
            SheetButton(
                stringResource(R.string.account_sign_out),
                { signOutConfirmShown.value = true },
                Modifier.testTag("account.signOut"),
                enabled = !signingOut.value && !deleting.value,
            )
            SheetButton(
                stringResource(R.string.account_export),
                {
                    // With no api, the click does nothing: exporting stays false and no error
                    // appears.
                    val api = Account.api ?: return@SheetButton
                    // The flag is raised before the launch so the button disables and shows its
                    // spinner at once, blocking a second tap. Clearing exportError hides any
                    // failure from an earlier attempt.
                    exporting.value = true
                    exportError.value = null
                    // exportAccountData gets exporting and exportError itself, so nothing here
                    // lowers the exporting flag.
                    scope.launch { exportAccountData(launcher, api, pendingExport, exportError, exporting) }
                },
                Modifier.testTag("account.export"),
                enabled = !exporting.value && !deleting.value,
                trailing = if (exporting.value) ({ CircularProgressIndicator(strokeWidth = 2.dp) }) else null,
            )
            Note(stringResource(R.string.account_export_note))
            // The export error is passed as the reason, with no message.
            exportError.value?.let { FailureText(message = null, reason = it) }

            DestructiveButton(
                stringResource(R.string.account_delete),
                enabled = !deleting.value && !signingOut.value,
                busy = deleting.value,
                onClick = { deleteConfirmShown.value = true },
                modifier = Modifier.testTag("account.delete"),
            )

            // deleteFailed and deleteError are written by DeleteConfirmButton. deleteError holds
            // the exception message, which may be empty.
            if (deleteFailed.value) {
                FailureText(
                    title = stringResource(R.string.account_delete_failed),
                    message = deleteError.value,
                )
            }
        } else {
            // A completed deletion takes the place of the server sign-out notice. The polite live
            // region makes screen readers announce it.
            if (deleted.value) {
                Text(
                    text = stringResource(R.string.account_deleted),
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                    color = Tokens.Colors.textPrimary,
                    fontSize = Tokens.FontSize.body,
                )
            } else if (Account.signedOutByServer) {
                SignedOutNotice()
            }
            SignInButtons()
        }
    }

}

@Composable
internal fun SignOutConfirmButton(
    signOutConfirmShown: MutableState<Boolean>,
    signingOut: MutableState<Boolean>,
    scope: CoroutineScope,
) {
    TextButton(
        onClick = {
            signOutConfirmShown.value = false
            signingOut.value = true
            scope.launch {
                Account.signOutEverywhere()
                signingOut.value = false
            }
        },
        modifier = Modifier.testTag("account.signOutConfirm"),
    ) {
        Text(stringResource(R.string.account_sign_out))
    }
}

@Composable
internal fun SignOutCancelButton(signOutConfirmShown: MutableState<Boolean>) {
    // Cancelling only hides the dialog. No work has started, so no other flag changes.
    TextButton(
        onClick = { signOutConfirmShown.value = false },
        modifier = Modifier.testTag("account.signOutCancel"),
    ) {
        Text(stringResource(R.string.common_cancel))
    }
}

@Composable
internal fun DeleteConfirmButton(
    deleteConfirmShown: MutableState<Boolean>,
    deleting: MutableState<Boolean>,
    deleteFailed: MutableState<Boolean>,
    deleteError: MutableState<String>,
    deleted: MutableState<Boolean>,
    scope: CoroutineScope,
) {
    TextButton(
        onClick = {
            deleteConfirmShown.value = false
            deleting.value = true
            deleteFailed.value = false
            scope.launch {
                // runCatching turns an exception from deleteAccount into a failure result instead
                // of ending the coroutine.
                val ok = runCatching { Account.deleteAccount() }
                // deleting is lowered before either branch, so the delete button becomes usable
                // again after both success and failure.
                deleting.value = false
                ok.onFailure {
                    deleteFailed.value = true
                    deleteError.value = it.message.orEmpty()
                }
                if (ok.isSuccess) {
                    // deleted is set before signOutEverywhere. When the page switches to its
                    // signed-out branch, it shows the deletion message instead of the server
                    // notice.
                    deleted.value = true
                    Account.signOutEverywhere()
                }
            }
        },
        modifier = Modifier.testTag("account.deleteConfirm"),
    ) {
        Text(stringResource(R.string.account_delete))
    }
}

@Composable
internal fun DeleteCancelButton(deleteConfirmShown: MutableState<Boolean>) {
    // Like sign-out cancel, this only hides the confirmation. deleteFailed and deleteError keep
    // their values.
    TextButton(
        onClick = { deleteConfirmShown.value = false },
        modifier = Modifier.testTag("account.deleteCancel"),
    ) {
        Text(stringResource(R.string.common_cancel))
    }
}
