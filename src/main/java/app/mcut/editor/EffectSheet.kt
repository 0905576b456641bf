package app.mcut.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import uniffi.mcut_ffi.effectNames
import uniffi.mcut_ffi.formatDecimal

private const val GRID_COLUMNS = 4

/**
 * The effect grid. With `clipId` it applies the effect to the selected clip (the intensity
 * slider writes through `setEffect`); with `clipId == null` it *adds* the effect as a new
 * overlay (`addEffect`). Names are the engine's catalog (localized via `effect.<name>`);
 * selecting one keeps the current intensity.
 */
@Composable
fun EffectSheet(model: EditorModel, clipId: String?) {
    val ctx = LocalContext.current
    val names = remember { effectNames() }
    // Keyed on `model.revision`, so the detail is re-read after every edit. It stays null when no
    // clip is selected.
    val current = remember(model.revision) { clipId?.let { model.engine.effectDetail(it) } }
    // The intensity slider only appears for a selected clip, so without one the names get
    // the full list height.
    val height = if (clipId == null) {
        sheetListHeight(most = Tokens.Size.listMaxHeight)
    } else {
        // The 76.dp reserve leaves room for the intensity slider drawn below the grid.
        sheetListHeight(most = 200.dp, others = 76.dp)
    }
    LazyVerticalGrid(
        columns = GridCells.Fixed(GRID_COLUMNS),
        modifier = Modifier.fillMaxWidth()
            .heightIn(max = height).clipToBounds(),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
    ) {
        // Names serve as item keys, so the catalog must not hold duplicates. A tile click always
        // passes `coalesce = false`, making each pick its own edit; the slider instead forwards
        // its own flag.
        items(names, key = { it }) { name ->
            LabeledTile(
                stringForKey(ctx, "effect.$name") ?: name,
                icon = McutIcons.effects,
                selected = current?.effect == name,
                modifier = Modifier.testTag("effect.$name"),
                onClick = {
                    if (clipId == null) model.addEffect(name)
                    else model.edit { it.setEffect(clipId, name, current?.intensity ?: 1f, coalesce = false) }
                },
            )
        }
    }

    // Both a clip and its effect detail are needed, because the slider writes back
    // `current.effect`.
    if (clipId != null && current != null) {
        // Shows the 0..1 intensity as a percent with no decimals, for example 0.35 shows as 35.
        // The default is full intensity, as a tile pick gives a clip without an effect.
        ValueSlider(
            name = "effectIntensity", title = stringResource(R.string.effect_intensity),
            value = current.intensity.toDouble(), range = 0.0..1.0,
            defaultValue = 1.0, format = { v -> ctx.getString(R.string.unit_percent, formatDecimal(v * 100.0, 0u, model.locale)) },
            haptics = model.haptics, onChange = { v, c -> model.edit { it.setEffect(clipId, current.effect, v.toFloat(), c) } },
            onEnd = model::endDragging,
        )
    }
}
