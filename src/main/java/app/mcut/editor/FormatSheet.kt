/*
 * Renders one equal-width tile per aspect name from aspectNames() and marks the tile matching the
 * engine's current aspect as active. Tapping a tile runs model.edit to set that aspect. Each tile
 * previews its ratio as a bordered rectangle sized by shape(), which parses the "W:H" name and
 * scales it so the longer side equals the token shape size.
 */
package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import app.mcut.generated.Tokens
import uniffi.mcut_ffi.aspectNames

/**
 * The aspect-ratio grid (Format sheet). Each option shows a rect drawn in its ratio.
 */
@Composable
fun FormatSheet(model: EditorModel) {
    // Keyed on model.revision, so the engine's aspect is read again after each edit and the active
    // tile follows it.
    val aspect = remember(model.revision) { model.engine.aspect() }
    // Not keyed on anything, so the list of names is fetched once for this composition.
    val aspects = remember { aspectNames() }
    Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.md)) {
        for (a in aspects) {
            // A plain string match, so the engine must report the aspect with exactly the spelling
            // aspectNames() uses.
            val isActive = aspect == a
            ChoiceTile(
                isActive,
                { model.edit { e -> e.setAspect(a) } },
                // The whole tile is labeled and tagged, e.g. "aspect.16x9".
                Modifier
                    .weight(1f)
                    .semantics { contentDescription = a }
                    .testTag("aspect.${a.replace(':', 'x')}"),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = Tokens.Size.formatTileMinHeight)
                        .background(Tokens.Colors.controlFill, RoundedCornerShape(Tokens.Radius.sm))
                        .border(Tokens.Stroke.hairline, Tokens.Colors.borderStrong, RoundedCornerShape(Tokens.Radius.sm)),
                    verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Rect drawn in the option's ratio.
                    val (w, h) = shape(a)
                    // The fixed-size outer box gives every tile the same preview area whatever the
                    // ratio, with the rectangle centered inside it.
                    Box(modifier = Modifier.size(Tokens.Size.controlLg), contentAlignment = Alignment.Center) {
                        Box(
                            modifier = Modifier
                                .size(w, h)
                                .border(Tokens.Stroke.regular, Tokens.Colors.textPrimary, RoundedCornerShape(Tokens.Radius.sm / 2)),
                        )
                    }
                    Text(
                        text = a,
                        color = Tokens.Colors.textPrimary,
                        fontSize = Tokens.FontSize.label,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}

/** The shape's largest dimension; the other axis follows the ratio. */
private val SHAPE: Dp get() = Tokens.Size.formatShape

/**
 * For "16:9" the ratio is about 1.78, giving SHAPE wide by SHAPE/1.78 tall. For "9:16" the ratio
 * is 0.5625, giving SHAPE*0.5625 wide by SHAPE tall.
 */
private fun shape(aspect: String): Pair<Dp, Dp> {
    val parts = aspect.split(':').mapNotNull { it.toFloatOrNull() }
    // A name that does not yield exactly two positive numbers falls back to ratio 1 and draws a
    // square, which also avoids dividing by zero.
    val ratio = if (parts.size == 2 && parts[0] > 0f && parts[1] > 0f) parts[0] / parts[1] else 1f
    return if (ratio >= 1f) SHAPE to (SHAPE / ratio) else (SHAPE * ratio) to SHAPE
}
