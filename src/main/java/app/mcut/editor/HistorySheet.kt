/*
 * Shows the edit history as a height-capped, scrollable column with one row per item from
 * model.historyItems. Each row shows a title and a trailing undo icon, plus a leading icon for
 * some actors, and passes its list position to model.undoHistory when clicked.
 */
package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens

/**
 * The edit history list; tapping a row undoes back to that entry.
 */
@Composable
internal fun HistorySheet(model: EditorModel) {
    val context = LocalContext.current
    // The list is keyed on model.revision, so it is rebuilt only when that value changes; a
    // history change that leaves revision unchanged keeps the old rows on screen.
    val items = remember(model.revision) { model.historyItems() }
    // heightIn caps the sheet at the token height, and verticalScroll lets longer histories scroll
    // inside that cap.
    Column(
        Modifier
            .fillMaxWidth()
            .heightIn(max = sheetListHeight(Tokens.Size.historyMaxHeight))
            .verticalScroll(rememberScrollState())
            .testTag("editor.history"),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
    ) {
        // The row's index is the distance given to undoHistory: the first row passes 0 and the
        // third passes 2.
        items.forEachIndexed { distance, item ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = Tokens.Size.button)
                    .clip(RoundedCornerShape(Tokens.Radius.md))
                    .background(Tokens.Colors.controlFill)
                    .clickable(role = Role.Button) { model.undoHistory(distance) }
                    .padding(horizontal = Tokens.Spacing.md)
                    .testTag("history.row"),
                horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Edits made by an AI actor wear the sparkles icon.
                if (item.actor.startsWith("ai:")) {
                    Icon(
                        McutIcons.sparkles, null,
                        Modifier.size(Tokens.Size.iconRow), tint = Tokens.Colors.accent,
                    )
                }
                // The localized string for titleKey wins, and item.label is used only when
                // titleKey is null. weight(1f) gives the text the width that is left, so a long
                // title is cut with an ellipsis and the undo icon stays visible.
                Text(
                    item.titleKey?.let { stringForKey(context, it) } ?: item.label,
                    Modifier.weight(1f),
                    color = Tokens.Colors.textPrimary,
                    fontSize = Tokens.FontSize.body,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // This icon has no content description and no click handler of its own; the whole
                // row handles the tap.
                Icon(
                    McutIcons.undo, null,
                    Modifier.size(Tokens.Size.iconRow), tint = Tokens.Colors.textMuted,
                )
            }
        }
    }
}
