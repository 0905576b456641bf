package app.mcut.ai

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.mcut.R
import app.mcut.ui.destructive

/**
 * Top-level values are built once, so each dialog slot gets the same lambda instance on every
 * recomposition.
 */
private val deleteAllCopiesTitle = @Composable {
    Text(stringResource(R.string.ai_copies_delete_all_title))
}

private val disconnectNote = @Composable {
    Text(stringResource(R.string.ai_disconnect_note))
}

/**
 * The RowScope receiver fits a button's content slot; destructive colour marks the confirming
 * action, while cancel labels keep default text colour.
 */
private val disconnectButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_disconnect), color = destructive)
}

private val disconnectCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_cancel))
}

private val deleteAllCopiesButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_copies_delete_all), color = destructive)
}

private val deleteAllCopiesCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_cancel))
}

private val leaveTitle = @Composable {
    Text(stringResource(R.string.ai_token_leave_title))
}

private val leaveNote = @Composable {
    Text(stringResource(R.string.ai_token_leave_note))
}

private val leaveButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_leave), color = destructive)
}

private val leaveCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_cancel))
}
