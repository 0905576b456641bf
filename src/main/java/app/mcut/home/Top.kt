package app.mcut.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.mcut.R
import app.mcut.account.Account
import app.mcut.account.ConflictBanner
import app.mcut.account.SignedOutBanner
import app.mcut.account.Sync
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton
import app.mcut.ui.PrimaryButton
import app.mcut.ui.Wordmark

/**
 * The AI button and the sign-out banner depend on Account state. The record and settings buttons
 * are always shown.
 */
@Composable
internal fun ColumnScope.Top(
    onSettings: () -> Unit,
    onConnectAi: () -> Unit,
    onRecord: () -> Unit,
    onNewProject: () -> Unit,
) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Wordmark()
        // The weighted spacer pushes the icon buttons to the end of the row, after the wordmark.
        Spacer(Modifier.weight(1f))
        IconButton(
            icon = McutIcons.record, label = stringResource(R.string.record_title),
            onClick = onRecord, modifier = Modifier.testTag("home.record"), tint = Tokens.Colors.textSecondary,
        )
        if (Account.isAvailable) {
            IconButton(
                icon = McutIcons.sparkles, label = stringResource(R.string.home_ai),
                onClick = onConnectAi, modifier = Modifier.testTag("home.ai"), tint = Tokens.Colors.accent,
            )
        }
        IconButton(
            icon = McutIcons.settings, label = stringResource(R.string.home_settings),
            onClick = onSettings, modifier = Modifier.testTag("home.settings"), tint = Tokens.Colors.textSecondary,
        )
    }
    // sync conflict and server sign-out banners
    if (Sync.conflict) ConflictBanner()
    if (Account.signedOutByServer) SignedOutBanner()
    PrimaryButton(
        stringResource(R.string.home_new_project),
        onNewProject,
        modifier = Modifier.testTag("home.newProject"),
        minHeight = Tokens.Size.buttonLg,
        fontSize = Tokens.FontSize.title,
        fontWeight = FontWeight.Bold,
        icon = McutIcons.plus,
    )
}
