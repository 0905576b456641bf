/*
 * Renders one history entry as a Compose row. The label resolved from the item feeds both the
 * visible text and the undo button's accessibility label. Tapping the button only calls the
 * caller's onUndo; the row itself holds no state.
 */
package app.mcut.ai

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.R
import app.mcut.editor.stringForKey
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton
import uniffi.mcut_ffi.HistoryItem

// A single row for one undo step: icon, step label and an undo button.
@Composable
internal fun StepRow(context: Context, item: HistoryItem, onUndo: () -> Unit) {
    // Prefer the localized title for the step; fall back to its raw label.
    val label = item.titleKey?.let { stringForKey(context, it) } ?: item.label
    // The minimum height keeps even a one-line row at tap-target size. Padding is applied only at
    // the start, so the undo button sits flush with the end edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.tapTarget)
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .background(Tokens.Colors.surface)
            .padding(start = Tokens.Spacing.md),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, so it has no content description; the label next to it carries
        // the meaning.
        Icon(
            McutIcons.sparkles,
            contentDescription = null,
            modifier = Modifier.size(Tokens.Size.iconSm),
            tint = Tokens.Colors.accent,
        )
        // Weight 1f gives the text the width left after the icon and button. A long label wraps to
        // two lines, then ellipsizes, instead of pushing the button out of the row.
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.body,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        // The label is formatted into the button's description so screen readers name the step
        // being undone. The test tag lets UI tests find this button.
        IconButton(
            McutIcons.undo,
            stringResource(R.string.ai_undo_step_label, label),
            onUndo,
            Modifier.testTag("ai.undoStep"),
        )
    }
}
