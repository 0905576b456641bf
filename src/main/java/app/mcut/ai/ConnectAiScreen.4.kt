/*
 * Renders a monospace value beside a copy action and, for sensitive values, a show/hide toggle,
 * keeping the reveal and copied flags as remembered local state. Copying passes the value and its
 * sensitive flag to copyText, calls onCopied, then sets copied, which drives both the action's
 * label and a timed reset effect.
 */
package app.mcut.ai

import android.os.Build
import android.view.HapticFeedbackConstants
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.R
import app.mcut.generated.Tokens
import kotlinx.coroutines.delay

// Shows a value that can be hidden or revealed, with a copy action that briefly flags the copied state.
@Composable
internal fun Secret(value: String, copy: String, tag: String, sensitive: Boolean = false, onCopied: () -> Unit = {}) {
    val context = LocalContext.current
    val view = LocalView.current
    // Sensitive values start masked; non-sensitive ones start revealed and have no toggle, so they
    // stay visible.
    var reveal by remember { mutableStateOf(!sensitive) }
    var copied by remember { mutableStateOf(false) }
    // The effect is keyed on copied, so it restarts only when the flag changes; copying again
    // while it is still true does not extend the timer, and the label reverts COPIED_MS after the
    // first copy.
    LaunchedEffect(copied) { if (copied) { delay(COPIED_MS); copied = false } }
    Column(verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
            Box(Modifier.weight(1f)) {
                // Revealed text is selectable and capped at three lines; the mask is a fixed run
                // of dots, so it does not hint at the value's length.
                if (reveal) SelectionContainer { Text(value, color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.label, fontFamily = FontFamily.Monospace, maxLines = 3, overflow = TextOverflow.Ellipsis) }
                else Text("••••••••••••", color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.label, fontFamily = FontFamily.Monospace, maxLines = 1)
            }
            // The polite live region lets accessibility services announce the label switching to
            // the copied text, and the click lambda is rebuilt whenever value, sensitive or
            // onCopied change, so it never copies an outdated value.
            TextAction(if (copied) stringResource(R.string.common_copied) else copy, Tokens.Colors.accent, Modifier.semantics { liveRegion = LiveRegionMode.Polite }.testTag(tag), onClick = remember(value, context, sensitive, view, onCopied) { {
                copyText(context, value, sensitive)
                // Haptic confirmation is given only below API 33.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
                onCopied()
                copied = true
            } })
        }
        // The toggle flips reveal and is shown only for sensitive values.
        if (sensitive) TextAction(stringResource(if (reveal) R.string.ai_token_hide else R.string.ai_token_show), Tokens.Colors.textSecondary, Modifier.testTag("ai.tokenShow"), onClick = { reveal = !reveal })
    }
}
