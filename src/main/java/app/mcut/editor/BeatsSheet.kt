/*
 * Shows beat-grid controls for one clip: detect and clear buttons, a status row, and a montage
 * button that appears only when beats exist. Beat data is read from the engine through
 * `clipSound`, and the number of beat times sets which buttons are enabled and what the status row
 * shows. Detection runs through `findBeats`, whose callback ends the busy state and maps the
 * result to an optional message; clearing goes through `model.edit`.
 */
package app.mcut.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.mcut.R
import app.mcut.generated.Tokens
import uniffi.mcut_ffi.formatDecimal

/**
 * Beat grid controls for a clip: detect writes the grid, clear erases it, and `cutToBeats` makes
 * the cuts it implies. A status line shows progress, the last detection result or the beat count.
 */
@Composable
fun BeatsSheet(model: EditorModel, clipId: String) {
    val revision = model.revision
    // Keyed on `revision`, so the engine is asked again only when the revision changes; other
    // recompositions reuse the cached record.
    val record = remember(revision) { model.engine.clipSound(clipId) }
    // Local UI state with no key, so it is lost if the sheet leaves composition.
    var analyzing by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<Int?>(null) }
    // Falls back to 0 when either the record or its beat list is null, which disables clear and
    // hides the montage button.
    val count = record?.beatSeconds?.size ?: 0

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
    ) {
        SheetButton(
            stringResource(R.string.beats_detect),
            onClick = {
                analyzing = true
                message = null
                model.findBeats(clipId) { found ->
                    analyzing = false
                    // Found and Cancelled leave no message, so the status row falls through to the
                    // beat count. None and ReadFailed show their string instead.
                    message = when (found) {
                        is EditorModel.Analysis.Found -> null
                        EditorModel.Analysis.None -> R.string.beats_none
                        EditorModel.Analysis.ReadFailed -> R.string.audio_read_failed
                        EditorModel.Analysis.Cancelled -> null
                    }
                }
            },
            modifier = Modifier.weight(1f).testTag("beats.detect"),
            enabled = !analyzing,
        )
        // Also disabled while analyzing, so the grid cannot be erased during detection.
        SheetButton(
            stringResource(R.string.beats_clear),
            onClick = {
                message = null
                model.edit { engine -> engine.clearBeats(clipId) }
            },
            modifier = Modifier.weight(1f).testTag("beats.clear"),
            enabled = !analyzing && count > 0,
        )
    }

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        modifier = Modifier.heightIn(min = 28.dp),
    ) {
        // A delegated `var` cannot be smart-cast, so this copy lets `stringResource(status)` take
        // a non-null Int.
        val status = message
        // Priority is spinner, then message, then count. A message hides the count until the next
        // detect or clear sets it to null.
        when {
            analyzing -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(Tokens.Size.icon),
                    strokeWidth = Tokens.Stroke.bold,
                    color = Tokens.Colors.accent,
                )
            }
            status != null -> {
                Text(
                    stringResource(status),
                    color = Tokens.Colors.textMuted,
                    fontSize = Tokens.FontSize.label,
                )
            }
            count > 0 -> {
                Text(
                    stringResource(R.string.beats_count, formatDecimal(count.toDouble(), 0u, model.locale)),
                    color = Tokens.Colors.textPrimary,
                    fontSize = Tokens.FontSize.body,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }

    // Beat-synced montage: turns the detected grid into real cuts on the clip.
    if (count > 0) {
        // Disabled during detection.
        SheetButton(
            stringResource(R.string.smart_beat_montage),
            onClick = { model.cutToBeats(clipId) },
            modifier = Modifier.testTag("smart.beatMontage"),
            enabled = !analyzing,
        )
    }
}
