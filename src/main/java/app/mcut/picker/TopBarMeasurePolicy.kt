package app.mcut.picker

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

import app.mcut.generated.Tokens

/**
 * Lays out the header: the leading slot at the start, the trailing slot centred across the full
 * width unless that would overlap the leading slot plus a gap.
 */
internal object TopBarMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(measurables: List<Measurable>, constraints: Constraints): MeasureResult {
        // Zero minimums let each slot measure smaller than the bar, even under a fixed-size
        // parent.
        val loose = constraints.copy(minWidth = 0, minHeight = 0)

        // The trailing slot gets whatever width the leading slot and the gap leave over.
        val leading = measurables[0].measure(loose)
        val gap = Tokens.Spacing.xs.roundToPx()
        // coerceAtLeast(0) keeps the constraint valid when the leading slot plus the gap already
        // fill the bar.
        val trailing =
            measurables[1].measure(
                loose.copy(maxWidth = (constraints.maxWidth - leading.width - gap).coerceAtLeast(0))
            )

        // Full width, as tall as the taller slot; both slots are centred vertically.
        val width = constraints.maxWidth
        val height = maxOf(leading.height, trailing.height)

        return layout(width, height) {
            // Integer division rounds down, so an odd leftover pixel goes below the slot.
            leading.placeRelative(0, (height - leading.height) / 2)
            // Bar 400, leading 120, gap 8, trailing 200: centred x is 100, under 128, so x = 128.
            trailing.placeRelative(
                x = maxOf(leading.width + gap, (constraints.maxWidth - trailing.width) / 2),
                y = (height - trailing.height) / 2,
            )
        }
    }
}
