/*
 * Supplies the text pieces for confirmation dialogs about disconnecting, deleting all copies and
 * leaving, each read from string resources. Titles and notes are plain composable lambdas. Button
 * labels take a RowScope receiver, so they can be passed as a button's content. Each confirming
 * label is drawn in the destructive colour, while every cancel label shows the shared
 * common_cancel string.
 */
package app.mcut.ai

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.mcut.R
import app.mcut.ui.destructive

internal val deleteAllCopiesTitle = @Composable {
    Text(stringResource(R.string.ai_copies_delete_all_title))
}

internal val disconnectNote = @Composable {
    Text(stringResource(R.string.ai_disconnect_note))
}

/**
 * The RowScope receiver matches the content slot of Material3 buttons, so the label can be handed
 * over directly.
 */
internal val disconnectButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_disconnect), color = destructive)
}

internal val disconnectCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_cancel))
}

internal val deleteAllCopiesButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_copies_delete_all), color = destructive)
}

internal val deleteAllCopiesCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_cancel))
}

internal val leaveTitle = @Composable {
    Text(stringResource(R.string.ai_token_leave_title))
}

internal val leaveNote = @Composable {
    Text(stringResource(R.string.ai_token_leave_note))
}

internal val leaveButtonLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ai_leave), color = destructive)
}

internal val leaveCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.common_cancel))
}
