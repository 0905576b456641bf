/*
 * Shows how a GiveToAi upload is going, choosing between two views by ai.done. While it runs, the
 * view shows a spinner, the count and megabytes, a progress bar, and a cancel button that calls
 * ai.cancel and then onClose. Once done, it shows a headline chosen from names.size and
 * failedCount, an optional failure line with the reason, and a Done button that calls onClose.
 */
package app.mcut.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import app.mcut.R
import app.mcut.account.FailureText
import app.mcut.editor.SheetButton
import app.mcut.generated.Tokens
import app.mcut.ui.ProgressBar

private val progressIndicator = @Composable {
    CircularProgressIndicator(
        modifier = Modifier.size(Tokens.Size.icon),
        color = Tokens.Colors.accent,
    )
}

/**
 * How a [GiveToAi] is going: the count and megabytes with one bar while it runs, with a cancel;
 * then what went and what failed, with a close.
 */
@Composable
fun GiveToAiStatus(ai: GiveToAi, onClose: () -> Unit) {
    if (!ai.done) {
        Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm), verticalAlignment = Alignment.CenterVertically) {
            progressIndicator()
            Text(
                stringResource(R.string.ai_uploading, ai.count.toString(), ai.megabytes),
                Modifier.weight(1f),
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.body,
            )
        }
        // Progress goes in as a lambda, so ProgressBar reads ai.progress when it calls it rather
        // than once here.
        ProgressBar({ ai.progress.toFloat() }, Tokens.Colors.borderStrong, Modifier.fillMaxWidth())
        // Cancelling stops before the next item; what already went stays on the server.
        SheetButton(stringResource(R.string.common_cancel), { ai.cancel(); onClose() }, Modifier.testTag("ai.uploadCancel"))
        // Returning here keeps the finished view from also showing while the upload runs.
        return
    }
    val sent = ai.names.size
    Text(
        when {
            sent > 0 -> stringResource(R.string.ai_uploaded, sent.toString())
            ai.failedCount > 0 -> stringResource(R.string.ai_upload_failed)
            else -> stringResource(R.string.ai_nothing_uploaded)
        },
        color = Tokens.Colors.textPrimary,
        fontSize = Tokens.FontSize.title,
        fontWeight = FontWeight.SemiBold,
    )
    // For example, failedCount 1 and count 4 fill the text with "1" and "4".
    if (ai.failedCount > 0) {
        FailureText(stringResource(R.string.ai_upload_failed_count, ai.failedCount.toString(), ai.count.toString()), ai.reason)
    }
    SheetButton(stringResource(R.string.common_done), onClose, Modifier.testTag("sheet.done"))
}
