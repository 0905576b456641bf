/*
 * Renders an editor message as a glass pill: an outer box carries the caller's modifier, and
 * inside it a row places an optional accent-tinted icon beside the message text. All colours,
 * sizes and spacing come from the generated design tokens.
 */
package app.mcut.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.generated.Tokens
import app.mcut.ui.glass

// Toast pill with an optional icon and centered text. Long copy wraps to
// `TOAST_LINES` lines and is ellipsized. `clearAndSetSemantics` exposes a
// single polite live-region with the `smart.toast` test tag (text = copy).
@Composable
internal fun ToastView(toast: Toast, modifier: Modifier = Modifier) {
    // The caller's modifier goes here, so the caller controls placement. The outer "editor.toast"
    // tag stays separate from the inner "smart.toast" node, so tests can find either one.
    Box(
        modifier = modifier.testTag("editor.toast"),
    ) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
        modifier =
            Modifier
                .clearAndSetSemantics {
                    testTag = "smart.toast"
                    // The parent semantics replace the child Text's own semantics, so the copy is
                    // restated here for the live region to announce.
                    text = AnnotatedString(toast.text)
                    // With Polite, the announcement waits for current speech instead of
                    // interrupting it.
                    liveRegion = LiveRegionMode.Polite
                }
                .glass(RoundedCornerShape(Tokens.Radius.lg))
                .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm),
    ) {
        // When there is no icon, only the text is laid out, so spacedBy adds no gap.
        toast.icon?.let {
            Icon(
                it,
                contentDescription = null,
                tint = Tokens.Colors.accent,
                modifier = Modifier.size(Tokens.Size.icon),
            )
        }
        // A weight with fill=false lets long copy shrink to leave room for the icon without
        // stretching the pill when the copy is short.
        Text(
            toast.text,
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.body,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = TOAST_LINES,
            modifier = Modifier.weight(1f, fill = false),
        )
    }
    }
}

// Maximum number of toast text lines before ellipsizing.
private const val TOAST_LINES = 3
