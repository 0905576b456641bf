/*
 * Builds the green-screen key controls for one clip in Compose. The clip's key is read from the
 * engine and re-read whenever the model's revision changes. That key drives every part of the
 * sheet: the swatch, the enabled state of the Off chip, the hint, and both sliders. Slider moves
 * write a copy of the engine's current key back through model.edit, passing the slider's live flag
 * along.
 */
package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.mcut.R
import app.mcut.generated.Tokens
import uniffi.mcut_ffi.chromaForColor
import uniffi.mcut_ffi.formatDecimal

/**
 * Green-screen key: eyedropper + strength/softness, or remove.
 *
 * The swatch shows the colour of the clip's current key. Strength and softness
 * are sent with the slider's live flag, and the end of a gesture goes to
 * [EditorModel.endDragging].
 */
@Composable
fun ChromaSheet(
    model: EditorModel,
    clipId: String,
) {
    val context = LocalContext.current
    // Keyed on model.revision, so each committed edit triggers a fresh query. A null result means
    // the clip has no key.
    val chroma = remember(model.revision) { model.engine.clipChroma(clipId) }
    // Converts a 0..1 fraction to a whole-number percent in the model's locale, so 0.35 becomes 35
    // with zero decimals inside the unit_percent string. The lambda is remembered, so it keeps the
    // same instance until context or model changes.
    val formatPercent: (Double) -> String =
        remember(context, model) {
            { value: Double -> context.getString(R.string.unit_percent, formatDecimal(value * 100.0, 0u, model.locale)) }
        }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
    ) {
        // The swatch appears only when a key exists, and its fill comes from hexColor applied to
        // the key's colour.
        chroma?.let { key ->
            Box(
                modifier =
                    Modifier
                        .size(Tokens.Size.swatch)
                        .background(hexColor(key.color), CircleShape)
                        .border(Tokens.Stroke.hairline, Tokens.Colors.borderStrong, CircleShape),
            )
        }
        ChipButton(
            title = stringResource(R.string.chroma_pick),
            selected = model.chromaPicking,
            onClick = model::startChromaPick,
            modifier = Modifier.testTag("chroma.pick"),
        )
        // Off is disabled when there is no key, so removeChroma is reachable only for a clip that
        // has one.
        ChipButton(
            title = stringResource(R.string.chroma_off),
            selected = false,
            onClick = { model.removeChroma(clipId) },
            modifier = Modifier.testTag("chroma.off"),
            enabled = chroma != null,
        )
    }
    // The hint shows both when there is no key yet and while picking is active.
    if (chroma == null || model.chromaPicking) {
        Text(
            text = stringResource(R.string.chroma_hint),
            color = Tokens.Colors.textMuted,
            fontSize = Tokens.FontSize.label,
            modifier = Modifier.testTag("sheet.hint"),
        )
    }

    // The defaults are recomputed only when the key colour changes, for example after a new pick.
    chroma?.let { key ->
        // Neutral points come from the core's defaults for this key colour.
        val defaults = remember(key.color) { chromaForColor(key.color, null) }
        // The slider displays the remembered key, but writes are built from a fresh engine read.
        // If that read returns null, the change is dropped and nothing is written.
        ValueSlider(
            name = "chromaStrength", title = stringResource(R.string.chroma_strength),
            value = key.strength.toDouble(), range = 0.0..1.0,
            defaultValue = defaults.strength.toDouble(), format = formatPercent,
            haptics = model.haptics,
            // Re-reads the current key so only strength changes and softness is kept.
            onChange = { value, live -> model.engine.clipChroma(clipId)?.let { current ->
                model.edit { it.setChromaKey(clipId, current.copy(strength = value.toFloat()), live) } } },
            onEnd = model::endDragging,
        )
        // Like strength, this copies the engine's current key, so the strength value is kept.
        ValueSlider(
            name = "chromaSoftness", title = stringResource(R.string.chroma_softness),
            value = key.softness.toDouble(), range = 0.0..1.0,
            defaultValue = defaults.softness.toDouble(), format = formatPercent,
            haptics = model.haptics,
            onChange = { value, live -> model.engine.clipChroma(clipId)?.let { current ->
                model.edit { it.setChromaKey(clipId, current.copy(softness = value.toFloat()), live) } } },
            onEnd = model::endDragging,
        )
    }
}
