package app.mcut.picker

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.font.FontWeight
import app.mcut.R
import app.mcut.generated.Tokens
import app.mcut.ui.DurationPill
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.formatTimecode

// Grid cell for one gallery item. `order` is the 0-based pick position, or negative when unselected.
@Composable
internal fun Cell(
    item: GalleryItem,
    order: Int,
    locale: String,
    onClick: () -> Unit,
) {
    // Every use of `order + 1` sits behind this check, so `toUInt()` never sees a negative value;
    // order 2 shows and announces position 3.
    val selected = order >= 0
    val typeLabel =
        if (item.isVideo) {
            // Uses the same formatter and locale as the duration pill, so the spoken length
            // matches the visible one.
            stringResource(R.string.picker_item_video, formatTimecode(item.durationSeconds, locale))
        } else {
            stringResource(R.string.picker_item_photo)
        }
    // Locale-formatted 1-based pick position, announced as the state description.
    val selectedLabel =
        if (selected) stringResource(R.string.picker_item_selected, formatDecimal((order + 1).toDouble(), 0u, locale)) else null
    Box(
        Modifier
            .aspectRatio(1f)
            .background(Tokens.Colors.surface)
            // The cell is the toggle button.
            .clickable(role = Role.Button, onClick = onClick)
            // Merge into one semantic node: item kind (with length for video), selected state and
            // pick position.
            .semantics(mergeDescendants = true) {
                contentDescription = typeLabel
                this.selected = selected
                // Unselected cells set no state description; only `selected = false` is exposed
                // for them.
                if (selectedLabel != null) stateDescription = selectedLabel
            }.testTag("picker.item"),
        contentAlignment = Alignment.TopStart,
    ) {
        // Box draws children in order, so the thumbnail goes first and the pill, border and badge
        // paint over it.
        Thumbnail(item.uri, Modifier.fillMaxSize())
        if (item.isVideo) {
            DurationPill(formatTimecode(item.durationSeconds, locale), Modifier.align(Alignment.BottomEnd))
        }
        // `matchParentSize` makes the border track the cell without changing the Box's own
        // measured size.
        if (selected) Box(Modifier.matchParentSize().border(Tokens.Stroke.bold, Tokens.Colors.accent))
        // Selection indicator: a filled accent badge carrying the 1-based pick position, or a hollow
        // ring when unselected.
        Box(
            Modifier
                .align(Alignment.TopEnd)
                .padding(Tokens.Spacing.xs)
                .size(Tokens.Size.iconLg)
                .then(
                    if (selected) {
                        Modifier.background(Tokens.Colors.accent, CircleShape)
                    } else {
                        // The hollow ring keeps the tap target visible on unselected cells, where
                        // no number is drawn.
                        Modifier.border(Tokens.Stroke.regular, Tokens.Colors.textPrimary, CircleShape)
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) {
                // Decorative: the cell's merged `selected` + stateDescription already announce it.
                Text(
                    "${order + 1}",
                    color = Tokens.Colors.onAccent,
                    fontSize = Tokens.FontSize.caption,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
