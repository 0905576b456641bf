/*
 * Two stateless Compose controls for the editor sheet: a row of equal-width chips with one
 * selected index, and a round colour swatch. Segments turns each choice into a ChipButton and
 * reports the tapped index through onSelect, so the caller owns the selection and must pass the
 * new index back to move the highlight.
 */
package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import app.mcut.generated.Tokens

// Each choice is (label, optional test tag); the chip at the selected index is highlighted.
@Composable
fun Segments(choices: List<Pair<String, String?>>, selected: Int, onSelect: (Int) -> Unit) {
    // Each chip gets weight(1f), so chips share the row width equally with an sm gap between them.
    Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm), verticalAlignment = Alignment.Top) {
        // A selected value matching no index, such as -1, leaves every chip unhighlighted.
        choices.forEachIndexed { index, choice ->
            ChipButton(
                title = choice.first,
                selected = index == selected,
                onClick = { onSelect(index) },
                modifier = Modifier.weight(1f).then(choice.second?.let { Modifier.testTag(it) } ?: Modifier),
            )
        }
    }
}

/**
 * The caller's modifier is applied before the fixed tap-target size and clip.
 */
@Composable
fun ColorSwatch(hex: String, selected: Boolean, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .size(Tokens.Size.tapTarget)
            .clip(CircleShape)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics {
                contentDescription = label
                this.selected = selected
            },
        contentAlignment = Alignment.Center,
    ) {
        // The outer ring is drawn first, then padding insets by swatchGap, so the filled disc is
        // exactly swatch wide. The ring stays transparent when unselected, so the layout does not
        // shift.
        Box(
            modifier = Modifier
                .size(Tokens.Size.swatch + Tokens.Size.swatchGap * 2f)
                .border(
                    width = Tokens.Size.swatchRing,
                    color = if (selected) Tokens.Colors.accent else Color.Transparent,
                    shape = CircleShape,
                )
                .padding(Tokens.Size.swatchGap)
                .background(hexColor(hex), CircleShape)
                .border(Tokens.Stroke.hairline, Tokens.Colors.borderStrong, CircleShape),
        )
    }
}
