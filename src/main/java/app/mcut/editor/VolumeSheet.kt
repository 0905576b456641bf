/*
 * Builds the clip audio sheet. The volume and fade sliders write through model.edit to the engine.
 * The normalize and remove-silences buttons start jobs on the model and show each outcome as a
 * note. Engine-derived values (clip detail, fade range, main-clip flag) are re-read whenever
 * model.revision changes, so every edit refreshes what the sliders show. Local state holds only
 * the in-progress flag and the two result notes, which remember keeps across recompositions.
 * SheetNote draws those notes.
 */
package app.mcut.editor

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.mcut.R
import app.mcut.generated.Tokens
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.sliderValue
import uniffi.mcut_ffi.volumeRange

/// Volume and fade sliders for a clip, plus loudness normalization and remove-silences.
@Composable
fun VolumeSheet(model: EditorModel, clipId: String) {
    val context = LocalContext.current
    // Detail can be null. In that case the fades read as 0, the volume reads as 1, the normalize
    // button is disabled and the remove-silences button is not shown.
    val detail = remember(model.revision) { model.engine.clipDetail(clipId) }
    val fadeIn = detail?.fadeInSeconds ?: 0.0
    val fadeOut = detail?.fadeOutSeconds ?: 0.0
    val fade = remember(model.revision) { model.engine.fadeRange(clipId) }
    // Remembered without a key, so the range is fetched once per composition and does not follow
    // revision or clip changes.
    val volumeRange = remember { volumeRange() }

    // Loudness normalization in progress, and the note left by its result.
    var normalizing by remember { mutableStateOf(false) }
    // Holds a string resource id rather than text, resolved by stringResource when shown. Null
    // means no note is shown.
    var analysisNote by remember { mutableStateOf<Int?>(null) }
    // Note left by the last remove-silences run.
    var smartNote by remember { mutableStateOf<String?>(null) }
    // Remove-silences is offered only on the main clip.
    val isMain = remember(model.revision) { isMain(model, clipId) }
    // Remembered per context and model so both fade sliders share one formatter. It formats
    // seconds with one decimal place in the model's locale.
    val formatSeconds = remember(context, model) {
        { s: Double -> context.getString(R.string.unit_seconds, formatDecimal(s, 1u, model.locale)) }
    }

    // Volume is formatted as a percent with no decimals, so a value of 1.0 displays as 100.
    // onChange passes the slider position through sliderValue with volumeRange before storing it.
    // The dragging flag goes to the engine, and onEnd hands the end of a drag to
    // model.endDragging.
    ValueSlider(
        name = "volume", title = stringResource(R.string.op_set_volume),
        value = (detail?.volume ?: 1f).toDouble(),
        range = volumeRange.span,
        defaultValue = volumeRange.defaultValue,
        format = { context.getString(R.string.unit_percent, formatDecimal(it * 100.0, 0u, model.locale)) },
        haptics = model.haptics,
        onChange = { linear, dragging -> model.edit { engine ->
            engine.setVolume(clipId, sliderValue(volumeRange, linear).toFloat(), dragging)
        } },
        onEnd = model::endDragging,
    )

    // Disabled while normalizing or when the clip has no audio.
    SheetButton(
        title = stringResource(R.string.audio_normalize),
        onClick = {
            normalizing = true
            analysisNote = null
            model.normalizeVolume(clipId) { analysis ->
                normalizing = false
                // The spinner stops for every outcome. Only None and ReadFailed leave a note,
                // while Found and Cancelled clear it.
                analysisNote = when (analysis) {
                    is EditorModel.Analysis.Found -> null
                    EditorModel.Analysis.None -> R.string.audio_normalize_failed
                    EditorModel.Analysis.ReadFailed -> R.string.audio_read_failed
                    EditorModel.Analysis.Cancelled -> null
                }
            }
        },
        modifier = Modifier.testTag("audio.normalize"),
        enabled = !normalizing && detail != null && detail.hasAudio,
        trailing = if (normalizing) {
            {
                // Occupies the button's trailing slot only while normalizing is true. Otherwise
                // the trailing slot is null.
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(end = Tokens.Spacing.xs).size(18.dp),
                    color = Tokens.Colors.textMuted, strokeWidth = 2.dp,
                )
            }
        } else null,
    )
    analysisNote?.let { note ->
        SheetNote(stringResource(note))
    }

    // Shown only for a main clip that has audio.
    if (detail != null && detail.hasAudio && isMain) {
        // Enabled state comes from model.working, which is non-null while any job runs. It does
        // not depend on the local normalizing flag.
        SheetButton(
            title = stringResource(R.string.smart_remove_silences),
            onClick = {
                smartNote = null
                model.removeSilences(clipId) { analysis ->
                    smartNote = when (analysis) {
                        is EditorModel.Analysis.Found -> {
                            // The removed count is formatted with no decimals and the total
                            // seconds with one, both in the model's locale.
                            context.getString(
                                R.string.smart_removed,
                                formatDecimal(analysis.value.count.toDouble(), 0u, model.locale),
                                formatDecimal(analysis.value.seconds, 1u, model.locale),
                            )
                        }
                        EditorModel.Analysis.None -> context.getString(R.string.smart_none)
                        EditorModel.Analysis.ReadFailed -> context.getString(R.string.audio_read_failed)
                        // Cancelling clears any earlier note instead of leaving a message.
                        EditorModel.Analysis.Cancelled -> null
                    }
                }
            },
            modifier = Modifier.testTag("smart.removeSilences"),
            // Disabled while another job is running.
            enabled = model.working == null,
        )
        smartNote?.let { note ->
            SheetNote(note)
        }
    }

    // Fade in/out; the engine supplies the range.
    ValueSlider(
        name = "fadeIn", title = stringResource(R.string.sheet_fade_in),
        value = fadeIn, range = fade.span, defaultValue = fade.defaultValue,
        format = formatSeconds,
        haptics = model.haptics,
        onChange = { seconds, dragging -> model.edit { engine ->
            engine.setFade(clipId, sliderValue(fade, seconds), fadeOut, dragging)
        } },
        onEnd = model::endDragging,
    )
    // Each fade slider passes the other fade's value as it was read at composition, so setFade
    // changes only one end at a time.
    ValueSlider(
        name = "fadeOut", title = stringResource(R.string.sheet_fade_out),
        value = fadeOut, range = fade.span, defaultValue = fade.defaultValue,
        format = formatSeconds,
        haptics = model.haptics,
        onChange = { seconds, dragging -> model.edit { engine ->
            engine.setFade(clipId, fadeIn, sliderValue(fade, seconds), dragging)
        } },
        onEnd = model::endDragging,
    )
}

/// Centered, muted note shown under a sheet control.
@Composable
fun SheetNote(text: String, modifier: Modifier = Modifier) {
    // Fills the width so the centered alignment spans the whole sheet.
    Text(
        text, modifier = modifier.fillMaxWidth(), textAlign = TextAlign.Center,
        color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label,
    )
}
