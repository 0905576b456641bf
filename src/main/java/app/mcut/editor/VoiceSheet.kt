package app.mcut.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import app.mcut.generated.McutIcons
import uniffi.mcut_ffi.voiceEffects

// The effect that leaves the voice as recorded.
private const val NONE = "none"

/** The voice effect of a clip's sound: one tile per effect from the engine's catalog. */
@Composable
fun VoiceSheet(model: EditorModel, clipId: String) {
    val context = LocalContext.current
    // Read once per composition.
    val effects = remember { voiceEffects() }
    // Re-read on each revision. A clip without sound or without an effect selects "none".
    val current = remember(model.revision) { model.engine.clipSound(clipId)?.voiceEffect } ?: NONE
    TileGrid {
        for (effect in effects) {
            // Falls back to the raw effect name when no string exists for its key.
            LabeledTile(stringForKey(context, "voice.$effect") ?: effect, effect == current,
                Modifier.testTag("voice.$effect"), McutIcons.voice, true) {
                model.edit { it.setVoiceEffect(clipId, effect) }
            }
        }
    }
}
