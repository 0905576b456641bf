package app.mcut.ui

import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.foundation.text.modifiers.TextAutoSizeLayoutScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.TextUnitType

/**
 * A [TextAutoSize] that picks the largest size between [min] and [max] at which the text lays out
 * without breaking a word, found by bisection rather than on a step grid.
 */
internal class WholeWords(
    private val min: TextUnit,
    private val max: TextUnit,
) : TextAutoSize {

    private fun fits(scope: TextAutoSizeLayoutScope, constraints: Constraints, text: AnnotatedString, size: Float): Boolean =
        scope.performLayout(constraints, text, TextUnit(size, max.type)).wholeWords()

    override fun TextAutoSizeLayoutScope.getFontSize(constraints: Constraints, text: AnnotatedString): TextUnit {
        // Only sp sizes are searched; anything else keeps max.
        if (max.type != TextUnitType.Sp) return max
        // When max already fits, no search is done.
        if (fits(this, constraints, text, max.value)) return max
        // When even min breaks a word, min is returned anyway.
        if (!fits(this, constraints, text, min.value)) return min

        var lo = min.value   // known to fit
        var hi = max.value   // known not to
        // Five bisection steps; lo always fits.
        repeat(5) {
            val mid = (lo + hi) / 2f
            if (fits(this, constraints, text, mid)) lo = mid else hi = mid
        }
        // lo is returned, never mid, so the result always fits.
        return TextUnit(lo, max.type)
    }

    /**
     * Instances with the same bounds compare equal, so a new but equal instance is not a change.
     */
    override fun equals(other: Any?) =
        other is WholeWords && other.min == min && other.max == max

    override fun hashCode() = 31 * min.hashCode() + max.hashCode()
}
