/*
 * Renders one saved draft as a tappable card: a 3:4 rounded cover with a duration pill in its
 * bottom-left corner, then a one-line name and a one-line saved label. DraftCard keeps a local
 * menuOpen flag. A tap calls onOpen, a long press sets the flag, and ProjectMenu reads it and
 * clears it through onDismiss. MenuItem builds one dropdown entry whose icon and label share a
 * single colour and carry a test tag.
 */
package app.mcut.home

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.Draft
import app.mcut.generated.Tokens
import app.mcut.ui.DurationPill

/**
 * The card only forwards the rename, duplicate, delete and template callbacks to ProjectMenu
 * without acting on them. onTemplate may be null and is passed through unchanged.
 */
@Composable
internal fun DraftCard(
    draft: Draft,
    modifier: Modifier,
    onOpen: () -> Unit,
    onRename: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit,
    onTemplate: (() -> Unit)?,
) {
    // The long-press target opens this card's own anchored menu, so rename / duplicate /
    // delete always resolve to the card you held — not a single context menu.
    var menuOpen by remember { mutableStateOf(false) }
    // The caller's modifier comes first in the chain, so any size or padding it sets wraps the
    // clickable area rather than sitting inside it.
    Column(
        modifier = modifier
            .combinedClickable(onClick = onOpen, onLongClick = { menuOpen = true })
            .testTag("draft.card"),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
    ) {
        // The height follows the width at 4/3, so a card 150dp wide gets a 200dp cover. Clipping
        // comes before the background, so both the surface colour and the cover stay inside the
        // rounded corners.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(3f / 4f)
                .clip(RoundedCornerShape(Tokens.Radius.md))
                .background(Tokens.Colors.surface),
        ) {
            Cover(draft)
            // It is declared after Cover, so the Box draws the pill on top of the image.
            DurationPill(
                text = draft.durationLabel,
                modifier = Modifier.align(Alignment.BottomStart),
            )
        }
        // A single line with an ellipsis keeps the text block the same height however long the
        // name is.
        Text(
            text = draft.info.name,
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.label,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = draft.savedLabel,
            color = Tokens.Colors.textMuted,
            fontSize = Tokens.FontSize.caption,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // onDismiss is the only place that resets menuOpen here. Action callbacks are passed
        // through without closing the menu.
        ProjectMenu(
            expanded = menuOpen,
            onDismiss = { menuOpen = false },
            onRename = onRename,
            onDuplicate = onDuplicate,
            onTemplate = onTemplate,
            onDelete = onDelete,
        )
    }
}

/** One action in the per-project dropdown — a leading icon and a label. */
@Composable
internal fun MenuItem(
    title: Int,
    icon: ImageVector,
    color: Color,
    tag: String,
    onClick: () -> Unit,
) {
    // The icon has no content description because the label next to it already names the action.
    DropdownMenuItem(
        text = { Text(stringResource(title), fontSize = Tokens.FontSize.body) },
        onClick = onClick,
        leadingIcon = { Icon(icon, contentDescription = null) },
        colors = MenuDefaults.itemColors(textColor = color, leadingIconColor = color),
        modifier = Modifier.testTag(tag),
    )
}
