package app.mcut.ui

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

@Composable
/** A text that shrinks its font size, down to half of the style's size, so it fits
 *  [lines] lines without breaking a word; past the allowed number of lines it
 *  ellipsizes. */
fun WordFitText(
    text: String,
    style: TextStyle,
    lines: Int,
    modifier: Modifier = Modifier,
    minLines: Int = 1,
) {
    val maxSize = style.fontSize
    // Keyed on the style's font size only, so recomposition reuses the same auto-size object until
    // that size changes.
    val autoSize = remember(maxSize) {
        // Keeps the style's unit; 20sp gives a 10sp floor.
        val minSize = TextUnit(maxSize.value * 0.5f, maxSize.type)
        WholeWords(minSize, maxSize)
    }
    BasicText(
        text = text,
        modifier = modifier,
        style = style,
        minLines = minLines,
        maxLines = lines,
        overflow = TextOverflow.Ellipsis,
        autoSize = autoSize,
    )
}

/** True if the text has no visual overflow and no line break falls inside a word
 *  (one side of every break is whitespace). */
internal fun TextLayoutResult.wholeWords(): Boolean {
    if (hasVisualOverflow) return false
    val text = layoutInput.text.text
    // Breaks are checked only between lines.
    for (i in 0 until lineCount - 1) { // the last line ends with the text itself
        val end = getLineEnd(i)
        val before = text.getOrNull(end - 1)
        val after = text.getOrNull(end)
        // A break sits inside a word only when neither neighbouring character is whitespace.
        if ((before == null || !before.isWhitespace()) && (after == null || !after.isWhitespace())) return false
    }
    return true
}
