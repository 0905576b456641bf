/*
 * Builds the speed sheet for one clip. A two-segment picker switches between a steady-speed slider
 * and a grid of curve preset tiles. Both bodies send edits through model.edit, and the engine's
 * stored speed and curve are read back whenever model.revision changes. Curve tiles preview each
 * preset by drawing engine-supplied normalized points into an inset box.
 */
package app.mcut.editor

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import uniffi.mcut_ffi.SpeedCurveDrawing
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.formatTimecode
import uniffi.mcut_ffi.sliderValue
import uniffi.mcut_ffi.speedCurveDrawing
import uniffi.mcut_ffi.speedCurveShape
import uniffi.mcut_ffi.speedCurves
import uniffi.mcut_ffi.speedRange

/** Speed sheet: mode picker, then the selected body — the steady-speed slider (log scale) or curve
 *  tiles. */
@Composable
fun SpeedSheet(model: EditorModel, clipId: String, curveFirst: Boolean = false) {
    // Mode 0 shows the slider and mode 1 the curve tiles, matching the picker's segment order.
    // curveFirst only sets the first value, because remember has no key.
    val mode = remember { mutableIntStateOf(if (curveFirst) 1 else 0) }
    // Re-queried on every revision. A null detail falls back to speed 1.0 and a length of 0
    // seconds.
    val detail = remember(model.revision) { model.engine.clipDetail(clipId) }
    Segments(listOf(stringResource(R.string.speed_normal) to null, stringResource(R.string.speed_curve) to "speed.curve"),
        mode.intValue) { mode.intValue = it }
    if (mode.intValue == 0) {
        SteadySpeed(model, clipId, detail?.speed ?: 1.0)
    } else {
        Curves(model, clipId)
    }
    // The clip's resulting length as reported by the engine.
    Text(
        stringResource(R.string.editor_speed_length, formatTimecode(detail?.durationSeconds ?: 0.0, model.locale)),
        color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.label,
    )
}

/** Steady-speed slider over the engine's speed range, on a logarithmic scale. */
@Composable
private fun SteadySpeed(model: EditorModel, clipId: String, speed: Double) {
    val context = LocalContext.current
    // The range is read once per composition lifetime. The same object is passed to sliderValue so
    // slider positions map back into it.
    val range = remember { speedRange() }
    ValueSlider(
        name = "speed", title = stringResource(R.string.op_set_speed), value = speed,
        range = range.span, defaultValue = range.defaultValue,
        format = { context.getString(R.string.unit_speed, formatDecimal(it, 1u, model.locale)) },
        haptics = model.haptics, onChange = { value, continuous ->
            model.edit { it.setSpeed(clipId, sliderValue(range, value), continuous) }
        }, scale = SliderScale.Logarithmic, showsTitle = false, onEnd = model::endDragging,
    )
}

/** Curve preset tiles, each previewing its engine-drawn shape; "None" clears the curve. The active
 *  preset is matched by its points. */
@Composable
private fun Curves(model: EditorModel, clipId: String) {
    val context = LocalContext.current
    val presets = remember { speedCurves() }
    // Shapes are built once per preset. They serve both as the match key for the active preset and
    // as the input for the drawings below.
    val shapes = remember { presets.associateWith { speedCurveShape(it) } }
    val drawings = remember { shapes.mapValues { speedCurveDrawing(it.value) } }
    // A null curve from the engine is treated like an empty one, meaning no curve is set.
    val rawCurve = remember(model.revision) { model.engine.clipSpeedCurve(clipId) }
    val current = rawCurve.orEmpty()
    // The active preset is the one whose engine-built shape equals the clip's curve.
    val activePreset = if (current.isEmpty()) null else presets.firstOrNull { shapes[it] == current }
    val accent = Tokens.Colors.accent
    TileGrid {
        LabeledTile(
            stringResource(R.string.curve_none),
            current.isEmpty(), Modifier.testTag("curve.none"), McutIcons.close, true,
            onClick = { model.edit { it.setSpeedCurve(clipId, null) } },
        )
        val normal = Tokens.Colors.borderStrong
        presets.forEach { preset ->
            val drawing = drawings[preset]
            LabeledTile(
                stringForKey(context, "curve.$preset") ?: preset,
                activePreset == preset,
                Modifier.testTag("curve.$preset"),
                null,
                true,
                art = {
                    if (drawing != null) drawCurve(drawing, accent, normal)
                },
                onClick = { model.edit { it.setSpeedCurve(clipId, preset) } },
            )
        }
    }
}

/** Draws one curve tile from the engine's [drawing]: a reference line at the drawing's normal Y, then
 *  the speed polyline in [accent], inset on every side. */
private fun DrawScope.drawCurve(drawing: SpeedCurveDrawing, accent: Color, normal: Color) {
    val inset = 6.dp.toPx()
    val width = size.width - 2 * inset
    val height = size.height - 2 * inset
    // Maps normalized coordinates into the inset box. With a 100 px wide tile and a 6 px inset,
    // width is 88, so x = 0.5 lands at 6 + 44 = 50.
    fun px(x: Float, y: Float) = Offset(inset + x * width, inset + y * height)
    val yNormal = inset + drawing.normalY * height
    // Drawn before the length check, so the reference line appears even when the polyline is
    // skipped.
    drawLine(normal, Offset(inset, yNormal), Offset(inset + width, yNormal), strokeWidth = Tokens.Stroke.hairline.toPx())
    val pts = drawing.points
    // Points are flat x,y pairs, so fewer than four floats means fewer than two points and no line
    // to draw.
    if (pts.size < 4) return
    val path = Path()
    // Integer division drops a trailing unpaired float.
    for (i in 0 until pts.size / 2) {
        // Clamping keeps the path inside the inset box even if the engine returns values outside
        // 0..1.
        val p = px(pts[2 * i].coerceIn(0f, 1f), pts[2 * i + 1].coerceIn(0f, 1f))
        if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    drawPath(path, accent, style = Stroke(width = Tokens.Stroke.bold.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round))
}
