/*
 * Lays out tile bodies, each an art box with optional drawn art and an optional icon above a
 * centered caption, and a grid that flows its children into wrapping rows. labeledTileBody takes
 * every size and its spacing from Tokens, switching to smaller values when compact is true.
 * TileGrid measures each child once, computes all row positions in one pass, then places the
 * children at those offsets.
 */
package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import app.mcut.generated.Tokens
import app.mcut.ui.WordFitText

@Composable
internal fun labeledTileBody(
    compact: Boolean,
    drawArt: (DrawScope.() -> Unit)?,
    label: String,
    icon: ImageVector?,
) {
    // Compact mode shrinks the art box and the label width and halves the spacing between the art
    // and the label.
    val artWidth = if (compact) Tokens.Size.tileArtCompactWidth else Tokens.Size.tileArtWidth
    val artHeight = if (compact) Tokens.Size.tileArtCompactHeight else Tokens.Size.tileArtHeight
    Column(
        verticalArrangement = Arrangement.spacedBy(if (compact) Tokens.Spacing.xs / 2 else Tokens.Spacing.xs),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(width = artWidth, height = artHeight)
                .background(Tokens.Colors.controlFill, RoundedCornerShape(Tokens.Radius.sm))
                .border(Tokens.Stroke.hairline, Tokens.Colors.borderStrong, RoundedCornerShape(Tokens.Radius.sm))
                .then(if (drawArt != null) Modifier.drawBehind(drawArt) else Modifier),
            contentAlignment = Alignment.Center,
        ) {
            if (icon != null) {
                // A null contentDescription keeps accessibility services from announcing the icon
                // separately from the label.
                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(Tokens.Size.iconLg), tint = Tokens.Colors.textPrimary)
            }
        }
        WordFitText(
            text = label,
            style = TextStyle(
                color = Tokens.Colors.textSecondary,
                fontSize = Tokens.FontSize.caption,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            ),
            lines = 2,
            modifier = Modifier.width(if (compact) Tokens.Size.tileTitleCompactWidth else Tokens.Size.tileTitleWidth),
            minLines = 2,
        )
    }
}

@Composable
fun TileGrid(content: @Composable () -> Unit) {
    // Places tiles left to right, wrapping to a new row when the width runs out.
    val tileGridPolicy = remember {
        // The remember call has no keys because the policy reads nothing from composition, so one
        // instance is reused across recompositions.
        MeasurePolicy { measurables, constraints ->
            val placeables = measurables.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
            var x = 0
            var y = 0
            var rowHeight = 0
            var widest = 0
            val positions = placeables.map { placeable ->
                if (x > 0 && x + placeable.width > constraints.maxWidth) {
                    x = 0
                    y += rowHeight
                    rowHeight = 0
                }
                val position = IntOffset(x, y)
                x += placeable.width
                widest = maxOf(widest, x)
                rowHeight = maxOf(rowHeight, placeable.height)
                position
            }
            // The last row is never added to y inside the loop, so its height is added here. With
            // no children the size is 0×0, clamped to the minimums.
            layout(constraints.constrainWidth(widest), constraints.constrainHeight(y + rowHeight)) {
                placeables.forEachIndexed { index, placeable -> placeable.place(positions[index]) }
            }
        }
    }
    // Under a bounded width, fillMaxWidth raises minWidth to maxWidth, so constrainWidth(widest)
    // reports the full width.
    Layout(content = content, modifier = Modifier.fillMaxWidth(), measurePolicy = tileGridPolicy)
}
