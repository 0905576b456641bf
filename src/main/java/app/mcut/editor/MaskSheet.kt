/*
 * Renders the mask pane for one clip: a tile grid with a none tile and one tile per
 * engine-supplied shape, followed by feather and invert controls that appear only while the clip
 * has a mask. The current mask is read from model.engine and re-read whenever model.revision
 * changes. Every control writes through model.edit calling setMask, whose last argument says
 * whether a drag is in progress.
 */
package app.mcut.editor

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens

import uniffi.mcut_ffi.defaultMask
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.maskShapes

/** The Mask pane: a shape tile grid (shapes from the engine) plus feather and invert controls. */
@Composable
fun MaskSheet(model: EditorModel, clipId: String) {
    val context = LocalContext.current
    // The shape list is fetched once and kept across recompositions.
    val shapes = remember { maskShapes() }
    // Re-read when the revision changes.
    val current = remember(model.revision) { model.engine.clipMask(clipId) }

    TileGrid {
        LabeledTile(
            title = stringResource(R.string.mask_none),
            selected = current == null,
            modifier = Modifier.testTag("mask.none"),
            icon = McutIcons.close,
            true,
        ) {
            model.edit { it.setMask(clipId, null, false) }
        }
        for (shape in shapes) {
            // Falls back to the raw shape key when no string matches "mask.<shape>".
            val label = stringForKey(context, "mask.$shape") ?: shape
            LabeledTile(
                title = label,
                selected = current?.shape == shape,
                modifier = Modifier.testTag("mask.$shape"),
                icon = McutIcons.mask,
                true,
            ) {
                // Choosing a shape replaces the whole mask with that shape's defaults, so earlier
                // feather and invert settings are lost.
                model.edit { it.setMask(clipId, defaultMask(shape), false) }
            }
        }
    }

    val mask = current
    if (mask != null) {
        Text(
            stringResource(R.string.mask_hint),
            color = Tokens.Colors.textMuted,
            fontSize = Tokens.FontSize.label,
            modifier = Modifier.testTag("sheet.hint"),
        )
        // Feather in 0..1 is shown as a whole percent, so 0.25 reads as 25. onChange re-reads the
        // mask from the engine instead of using the composed copy, so each drag step builds on the
        // latest state.
        ValueSlider(
            name = "maskFeather",
            title = stringResource(R.string.mask_feather),
            value = mask.feather.toDouble(),
            range = 0.0..1.0,
            defaultValue = defaultMask(mask.shape).feather.toDouble(),
            format = { context.getString(R.string.unit_percent, formatDecimal(it * 100, 0u, model.locale)) },
            haptics = model.haptics,
            onChange = { value, dragging ->
                model.engine.clipMask(clipId)?.let { m ->
                    model.edit { it.setMask(clipId, m.copy(feather = value.toFloat()), dragging) }
                }
            },
            onEnd = model::endDragging,
        )
        // Copies the composed mask, keeping its feather as last read.
        ChipButton(
            title = stringResource(R.string.mask_invert),
            selected = mask.invert,
            onClick = { model.edit { it.setMask(clipId, mask.copy(invert = !mask.invert), false) } },
            modifier = Modifier.testTag("mask.invert"),
        )
    }
}
