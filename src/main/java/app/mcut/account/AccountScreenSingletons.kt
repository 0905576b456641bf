/*
 * Holds the account screen's fixed composable pieces as vals of one object, so each lambda is
 * built once and the same instance is passed on every recomposition.
 */
package app.mcut.account

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.mcut.R
import app.mcut.ui.destructive

// Stable composable lambdas shared by the account screen.
internal object AccountScreenSingletons {
    val busyIndicator: @Composable () -> Unit = { Busy() }
    /**
     * RowScope receivers match the content slot of Material3 buttons, so these labels go straight
     * in as button content.
     */
    val signOutButtonLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.account_sign_out)) }
    val cancelButtonLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.common_cancel)) }
    val signOutTitle: @Composable () -> Unit = { Text(stringResource(R.string.account_sign_out_title)) }
    val signOutNote: @Composable () -> Unit = { Text(stringResource(R.string.account_sign_out_note)) }
    val deleteButtonLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.account_delete), color = destructive) }
    val cancelDeleteLabel: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.common_cancel)) }
    val deleteTitle: @Composable () -> Unit = { Text(stringResource(R.string.account_delete_title)) }
    val deleteNote: @Composable () -> Unit = { Text(stringResource(R.string.account_delete_note)) }
    /**
     * Draws nothing, for slots that need a composable but should stay empty.
     */
    val emptyPlaceholder: @Composable () -> Unit = {}
}
