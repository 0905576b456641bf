/*
 * Shows the engine's current background and lets the user choose blur or a palette color, with
 * each choice applied through model.edit. The selection is re-read on every model revision.
 */
package app.mcut.editor

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import uniffi.mcut_ffi.backgroundPalette
import uniffi.mcut_ffi.colorNameKey
import uniffi.mcut_ffi.sameColor

/** Background picker: the blur backdrop, or a swatch from [backgroundPalette] in one
 *  horizontally scrollable row. Color matching and names come from `sameColor`/`colorNameKey`. */
@Composable
fun BackgroundSheet(model: EditorModel) {
    // Keyed on model.revision, so any edit, including one made from this sheet, refreshes which
    // tile shows as selected.
    val background = remember(model.revision) { model.engine.background() }
    // The palette is fetched once and kept across recompositions.
    val colors = remember { backgroundPalette() }
    Row(
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The blur tile is selected when the kind is "blur", and choosing it passes null to
        // setBackground.
        ChoiceTile(
            selected = background.kind == "blur",
            onClick = { model.edit { it.setBackground(null) } },
            modifier = Modifier.testTag("background.blur"),
        ) {
            Icon(McutIcons.background, contentDescription = stringResource(R.string.background_blur), Modifier.size(Tokens.Size.icon), MaterialTheme.colorScheme.onSurface)
        }
        // Only this inner row scrolls, so the blur tile stays in place while the swatches move.
        Row(
            Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            val context = LocalContext.current
            for (swatch in colors) {
                // A swatch is selected only when the kind is "color" and a non-null stored color
                // matches it under sameColor; a null color selects nothing.
                val selected = background.kind == "color" && background.color?.let { sameColor(it, swatch) } == true
                // Falls back to the generic set-background label when stringForKey finds no string
                // for the color's key.
                val name = stringForKey(context, colorNameKey(swatch)) ?: stringResource(R.string.op_set_background)
                // Every swatch shares the same test tag.
                ColorSwatch(swatch, selected, name, { model.edit { it.setBackground(swatch) } }, Modifier.testTag("background.color"))
            }
        }
    }
}
