/*
 * Builds the adjust controls for one clip: for each adjustment name reported by the engine, it
 * reads the clip's current value from the look record, shows a slider, and on change writes a
 * copied record back through model.edit. The displayed record is fetched again whenever
 * model.revision changes. Each change re-reads the engine's live record, so it builds on the
 * newest values. read and write map the same twelve names to record fields, and a name neither
 * knows yields null.
 */
package app.mcut.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import app.mcut.generated.Tokens

import uniffi.mcut_ffi.AdjustRecord
import uniffi.mcut_ffi.adjustmentNames
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.oneSidedAdjustments

/** Adjust controls bound to the engine's live adjustment record for the clip.
 *  Names come from core (never a retyped array); each slider drives one
 *  adjustment through `setAdjustments`. -100..100 sliders; the few effects
 *  that run one-sided are floored at 0. */
@Composable
fun AdjustSheet(model: EditorModel, clipId: String) {
    val names = remember { adjustmentNames() }
    val oneSided = remember { oneSidedAdjustments().toSet() }
    val revision = model.revision
    // Keyed on revision, so a fresh record is fetched after each edit; a clip with no look gives a
    // null record and no sliders.
    val record = remember(revision) { model.engine.clipLook(clipId)?.adjust }
    val ctx = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = sheetListHeight(Tokens.Size.listMaxHeight, 60.dp))
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md),
    ) {
        for (name in names) {
            // Skips names with no matching field in read, and every name when record is null.
            val value = record?.read(name) ?: continue
            val label = stringForKey(ctx, "adjust.$name") ?: name
            // Values are kept as -1..1 (or 0..1) and shown times 100 with no decimals, so 0.25
            // reads as 25.
            ValueSlider(
                name = name,
                title = label,
                value = value.toDouble(),
                range = (if (name in oneSided) 0.0 else -1.0)..1.0,
                defaultValue = 0.0,
                format = { v -> formatDecimal(v * 100.0, 0u, model.locale) },
                haptics = model.haptics,
                onChange = { v, dragging ->
                    val current = model.engine.clipLook(clipId)?.adjust
                    val next = current?.write(name, v.toFloat())
                    if (next != null) {
                        // The dragging flag goes with each edit, and model::endDragging runs when
                        // the slider gesture ends.
                        model.edit { it.setAdjustments(clipId, next, dragging) }
                    }
                },
                onEnd = model::endDragging,
            )
        }
    }
    ApplyToAll(model, clipId)
}

private fun AdjustRecord.read(name: String): Float? = when (name) {
    "brightness" -> brightness
    "contrast" -> contrast
    "saturation" -> saturation
    "hue" -> hue
    "temperature" -> temperature
    "tint" -> tint
    "exposure" -> exposure
    "highlights" -> highlights
    "shadows" -> shadows
    "vignette" -> vignette
    "fade" -> fade
    "sharpen" -> sharpen
    else -> null
}

/**
 * Returns a copy with one field replaced; an unknown name gives null, so onChange makes no edit.
 */
private fun AdjustRecord.write(name: String, v: Float): AdjustRecord? = when (name) {
    "brightness" -> copy(brightness = v)
    "contrast" -> copy(contrast = v)
    "saturation" -> copy(saturation = v)
    "hue" -> copy(hue = v)
    "temperature" -> copy(temperature = v)
    "tint" -> copy(tint = v)
    "exposure" -> copy(exposure = v)
    "highlights" -> copy(highlights = v)
    "shadows" -> copy(shadows = v)
    "vignette" -> copy(vignette = v)
    "fade" -> copy(fade = v)
    "sharpen" -> copy(sharpen = v)
    else -> null
}
