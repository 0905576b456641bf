package app.mcut.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.mcut.R
import app.mcut.generated.McutIcons
import uniffi.mcut_ffi.blendModes
import uniffi.mcut_ffi.formatDecimal

/** The blend section of a clip's sheet: its opacity slider, then one tile per blend mode. */
@Composable
fun BlendSheet(model: EditorModel, clipId: String) {
  val context = LocalContext.current
  // Read once per composition.
  val modes = remember { blendModes() }
  // Null when the engine has no motion for the clip.
  val motion = remember(model.revision, model.playhead) { model.engine.clipMotion(clipId, model.playhead) }
  val haptics = model.haptics

  // With no motion the slider shows full opacity. Values run from 0 to 1 and are shown as whole
  // percents, so 0.25 reads as 25.
  ValueSlider("opacity", stringResource(R.string.blend_opacity), motion?.opacity?.toDouble() ?: 1.0,
      0.0..1.0, 1.0, { context.getString(R.string.unit_percent, formatDecimal(it * 100.0, 0u, model.locale)) },
      haptics, { v, live -> model.edit { it.setOpacity(clipId, v.toFloat(), live, model.timeline.playheadSeconds()) } },
      onEnd = model::endDragging)
  TileGrid {
    for (mode in modes) {
      // Falls back to the raw mode name when no string exists for its key.
      val label = stringForKey(context, "blend.$mode") ?: mode
      // No tile is selected while the clip has no motion.
      LabeledTile(label, selected = motion?.blend == mode, Modifier.testTag("blend.$mode"),
          McutIcons.blend, true) {
        model.edit { it.setBlend(clipId, mode) }
      }
    }
  }
}
