/*
 * Composables for a horizontally scrolling strip of selectable tiles. TileRow hosts the items in a
 * clipped LazyRow, and each LabeledTile puts a ChoiceTile inside a ScrolledTile. ChoiceTile
 * handles the click, the selected semantics and the accent outline, then draws its content.
 */
package app.mcut.editor

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import app.mcut.generated.Tokens
import app.mcut.ui.hiddenWhenMostlyClipped

@Composable
fun ChoiceTile(selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // One shape serves both the clip and the border, so the click ripple and the outline follow
    // the same rounded corners.
    val shape = RoundedCornerShape(Tokens.Radius.sm)
    // Clip comes before clickable so the ripple stays inside the shape. When the tile is not
    // selected, the border is still drawn at the same width in transparent color, so selecting a
    // tile never changes its size. Padding equal to the stroke keeps the content from drawing
    // under the border.
    Box(
        modifier.clip(shape)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { this.selected = selected }
            .border(Tokens.Stroke.bold, if (selected) Tokens.Colors.accent else Color.Transparent, shape)
            .padding(Tokens.Stroke.bold),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}

@Composable
fun ScrolledTile(content: @Composable () -> Unit) {
    Box(Modifier.hiddenWhenMostlyClipped(), contentAlignment = Alignment.Center) {
        content()
    }
}

/**
 * A selected of 3 starts the list at index 2. A selected of 0 is coerced from -1 up to index 0.
 */
@Composable
fun TileRow(selected: Int = 0, modifier: Modifier = Modifier, content: androidx.compose.foundation.lazy.LazyListScope.() -> Unit) {
    // Start one item before the selected one so it is not flush against the edge.
    val state = androidx.compose.foundation.lazy.rememberLazyListState((selected - 1).coerceAtLeast(0))
    LazyRow(
        modifier = modifier.clipToBounds(), state = state,
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm), content = content,
    )
}

@Composable
fun LabeledTile(
    title: String, selected: Boolean, modifier: Modifier,
    icon: ImageVector? = null, compact: Boolean = false,
    art: (DrawScope.() -> Unit)? = null,
    onClick: () -> Unit,
) = ScrolledTile {
    // The title becomes the content description, so screen readers announce it together with the
    // selected state.
    ChoiceTile(selected = selected, onClick = onClick,
        modifier = modifier.semantics { contentDescription = title }, content = { labeledTileBody(compact, art, title, icon) })
}
