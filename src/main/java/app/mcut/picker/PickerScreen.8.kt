package app.mcut.picker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.PrimaryButton

/**
 * Part of the picker screen: the bottom bar with the selection row and the
 * give-to-AI and add buttons.
 */
@Composable
internal fun BottomBar(
    selection: List<GalleryItem>,
    enabled: Boolean,
    onRemove: (GalleryItem) -> Unit,
    onGive: (() -> Unit)?,
    giveOnly: Boolean,
    onAdd: () -> Unit,
) {
    // Modifier order matters here: background and the top rule come before the inset padding, so
    // the surface colour and the rule also cover the area under the system navigation bar; the
    // content padding then adds on top of the insets.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Tokens.Colors.surface)
            // Hairline rule along the top edge of the bar.
            .drawBehind {
                drawLine(
                    color = Tokens.Colors.border,
                    start = Offset.Zero,
                    end = Offset(size.width, 0f),
                    strokeWidth = Tokens.Stroke.hairline.toPx(),
                )
            }
            .windowInsetsPadding(
                WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal),
            )
            .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.md),
    ) {
        // The tray takes the remaining width and scrolls. weight(1f) leaves the
        // give/add buttons their natural width and hands the rest to the tray.
        LazyRow(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
        ) {
            // LazyRow requires keys to be unique, so ids in selection must not repeat. Keying by
            // id keeps each chip tied to its item when an earlier item is removed.
            items(count = selection.size, key = BottomBarItemKey(GalleryItem::id, selection)) { index ->
                BottomBarItemContent(selection, onRemove)(this, index)
            }
        }

        // A null onGive hides the button entirely; with giveOnly also set, the bar shows only the
        // tray.
        if (onGive != null) {
            // The title appears only in give-only mode, where there is no add button competing for
            // width.
            GiveButton(showTitle = giveOnly, enabled = enabled, onClick = onGive)
        }

        // In give-only mode there is no add button.
        if (!giveOnly) {
            // The count is passed as text, so three selected items fill the placeholder with "3".
            // An empty selection gives "0".
            PrimaryButton(
                text = stringResource(R.string.picker_add, selection.size.toString()),
                onClick = onAdd,
                modifier = Modifier.testTag("picker.add"),
                enabled = enabled,
                false,
                minHeight = Tokens.Size.controlLg,
            )
        }
    }
}

/**
 * A raised pill with the accent sparkles glyph; the label text is shown only
 * when [showTitle] is set.
 */
@Composable
private fun GiveButton(showTitle: Boolean, enabled: Boolean, onClick: () -> Unit) {
    // Read once so the spoken description and the visible title always match.
    val label = stringResource(R.string.picker_give_to_ai)
    // clip comes before background and clickable, so both the fill and the press ripple follow the
    // pill shape. padding comes after clickable, so the padded area is tappable too. The minimum
    // height matches the add button.
    Row(
        modifier = Modifier
            .heightIn(min = Tokens.Size.controlLg)
            .clip(CircleShape)
            .background(Tokens.Colors.surfaceRaised)
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .semantics { contentDescription = label }
            .padding(horizontal = Tokens.Spacing.md)
            .testTag("picker.giveToAi"),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
    ) {
        Icon(
            imageVector = McutIcons.sparkles,
            // The row's semantics already carry the label; a second announcement
            // from the decorative glyph would make TalkBack read it twice.
            contentDescription = null,
            modifier = Modifier.size(Tokens.Size.iconDock),
            tint = Tokens.Colors.accent,
        )
        if (showTitle) {
            Text(
                text = label,
                color = Tokens.Colors.accent,
                fontSize = Tokens.FontSize.body,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
