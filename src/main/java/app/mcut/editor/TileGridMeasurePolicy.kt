/*
 * Lays out children in a grid of five equal-width columns, with a spacing token between columns
 * and between rows. Each child is measured at exactly the cell width, and children are then
 * grouped into rows of five. Each row is as tall as its tallest child, and rows stack from top to
 * bottom.
 */
package app.mcut.editor

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import app.mcut.generated.Tokens

// Measures tiles with a fixed cell width and places them in rows of five, starting from the left.
internal object TileGridMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        val spacing = Tokens.Spacing.xs.roundToPx()
        val count = 5
        // For example, maxWidth 520 and spacing 10 give (520 - 40) / 5 = 96 per cell. Integer
        // division can leave spare pixels at the right edge, and very narrow widths clamp to 0.
        val cellWidth = ((constraints.maxWidth - spacing * (count - 1)) / count).coerceAtLeast(0)
        val cellConstraints = Constraints(minWidth = cellWidth, maxWidth = cellWidth)
        val placeables = measurables.map { it.measure(cellConstraints) }
        val rows = placeables.chunked(count)
        val rowHeights = rows.map { row -> row.maxOf { it.height } }
        // With no children, rows.size - 1 is -1 and clamps to 0, so the total height is 0.
        val totalHeight = rowHeights.sum() + spacing * (rows.size - 1).coerceAtLeast(0)
        return layout(constraints.maxWidth, totalHeight) {
            var y = 0
            rows.forEachIndexed { rowIndex, row ->
                row.forEachIndexed { col, placeable ->
                    placeable.placeRelative(col * (cellWidth + spacing), y)
                }
                y += rowHeights[rowIndex] + spacing
            }
        }
    }
}
