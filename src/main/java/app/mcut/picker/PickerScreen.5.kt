/*
 * Shows the picker as a lazy grid with a fixed number of columns. When a record callback is given,
 * a record tile comes first, followed by one cell per gallery item. Each cell gets its position in
 * the current selection and the device language tag, and a tap is passed back through onToggle.
 * RecordTile draws a square, fully tappable tile with an icon above a label.
 */
package app.mcut.picker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.WordFitText
import java.util.Locale

/**
 * The grid holds no selection state of its own. The caller owns selectedOrder and must update it
 * in response to onToggle for the badges to change.
 */
@Composable
internal fun Grid(
    items: List<GalleryItem>,
    selectedOrder: List<GalleryItem>,
    onRecord: (() -> Unit)?,
    contentPadding: PaddingValues,
    onToggle: (GalleryItem) -> Unit,
) {
    // The locale is read once each time Grid composes and the same tag is passed to every cell.
    // Locale.getDefault is not Compose state, so a locale change only shows after something else
    // makes Grid recompose.
    val languageTag = Locale.getDefault().toLanguageTag()
    // Only horizontal safe-drawing insets are applied here, which keeps tiles clear of side
    // cutouts. Any vertical spacing comes from the contentPadding the caller passes in.
    LazyVerticalGrid(
        columns = GridCells.Fixed(COLUMNS),
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
            .testTag("picker.grid"),
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(GAP),
        horizontalArrangement = Arrangement.spacedBy(GAP),
    ) {
        // The record tile sits before the gallery items.
        if (onRecord != null) {
            // Lazy grid keys must be unique, so RECORD_TILE_KEY must never equal any item's id.
            item(key = RECORD_TILE_KEY) { RecordTile(onRecord) }
        }
        // Selection is matched by equality, so a pick keeps its badge after a reload. Each tile
        // scans selectedOrder once; with selectedOrder = [b, a], tile a gets index 1 and shows 2.
        items(
            items,
            // Each item's id is its stable key.
            key = { it.id },
        ) { item ->
            Cell(
                item = item,
                // 0-based position in the selection, or -1 when not selected.
                order = selectedOrder.indexOf(item),
                locale = languageTag,
                onClick = { onToggle(item) },
            )
        }
    }
}

/**
 * The label is set as the tile's merged content description, so accessibility services read the
 * whole tile as a single button.
 */
@Composable
internal fun RecordTile(onClick: () -> Unit) {
    // The label is resolved once and used for both the visible text and the semantics description,
    // so the spoken and shown strings stay the same.
    val label = stringResource(R.string.record_tile)
    // Square tile; the Column only stacks icon and label.
    Column(
        modifier = Modifier
            .aspectRatio(1f)
            .background(Tokens.Colors.surface)
            // Make the whole tile tappable + a11y button.
            .clickable(role = Role.Button, onClick = onClick)
            .semantics(mergeDescendants = true) { contentDescription = label }
            .testTag("picker.record")
            .padding(Tokens.Spacing.xs),
        verticalArrangement = Arrangement.spacedBy(
            space = Tokens.Spacing.xs,
            alignment = Alignment.CenterVertically,
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has a null description because the merged semantics above already supply the
        // label.
        Icon(
            imageVector = McutIcons.record,
            contentDescription = null,
            modifier = Modifier.size(Tokens.Size.iconLg),
            tint = Tokens.Colors.accent,
        )
        WordFitText(
            label,
            style = TextStyle(
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.label,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            ),
            lines = 2,
        )
    }
}
