package app.mcut.editor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.mcut.R
import app.mcut.generated.McutIcons
import uniffi.mcut_ffi.animationKinds
import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.sliderValue

// The clip kind that text-only animation kinds require.
private const val TEXT_KIND = "text"

/**
 * The clip **Animation** tab: the in/out animation kind tiles and its seconds
 * duration.
 */
@Composable
internal fun AnimationSheet(model: EditorModel, clipId: String) {
    val context = LocalContext.current
    // 0 = In, 1 = Out.
    val seg = remember { mutableIntStateOf(0) }
    val direction = if (seg.intValue == 0) "in" else "out"
    // The edited clip's kind, re-read on each revision; it drives the text-only gate.
    val kind = remember(model.revision) { model.engine.clipDetail(clipId)?.kind }
    val kinds = remember(kind) {
        // Text-only kinds are offered only when the clip's kind is text; a clip with no detail
        // (null kind) gets none of them.
        animationKinds().filterNot { it.textOnly && kind != TEXT_KIND }
    }
    // Re-read only when the revision changes; a playhead move on its own reuses the last result.
    val motion = remember(model.revision) { model.engine.clipMotion(clipId, model.playhead) }
    // Null means no animation in this direction, which selects the None tile and hides the
    // duration bar.
    val current = if (direction == "in") motion?.animationIn else motion?.animationOut
    // Keyed on direction as well, because In and Out each have their own seconds range and
    // default.
    val range = remember(model.revision, direction) { model.engine.animationRange(clipId, direction) }

    // Pick a kind (`null` = None, which the engine takes as "none"), keeping the current seconds or
    // the range's default.
    val choose = { kindId: String? ->
        val secs = current?.seconds ?: range.defaultValue
        model.edit { it.setAnimation(clipId, direction, kindId ?: "none", sliderValue(range, secs), false) }
        model.previewAnimation(clipId, direction)
    }

    Segments(
        listOf(
            stringResource(R.string.animation_in) to "animation.in",
            stringResource(R.string.animation_out) to "animation.out",
        ),
        seg.intValue,
        { seg.intValue = it },
    )

    TileGrid {
        LabeledTile(
            title = stringResource(R.string.animation_none),
            selected = current == null,
            modifier = Modifier.testTag("animation.none"),
            icon = McutIcons.close,
            true,
            onClick = { choose(null) },
        )
        for (k in kinds) {
            // The label falls back to the raw kind id when no localized string exists for its key.
            LabeledTile(
                title = stringForKey(context, "animation.${k.id}") ?: k.id,
                selected = current?.kind == k.id,
                modifier = Modifier.testTag("animation.${k.id}"),
                icon = McutIcons.animation,
                true,
                onClick = { choose(k.id) },
            )
        }
    }

    // The duration bar — rendered only while an animation of this style is active.
    current?.let { cur ->
        ValueSlider(
            name = "animationLength",
            title = stringResource(R.string.animation_duration),
            value = cur.seconds,
            range = range.span,
            defaultValue = range.defaultValue,
            format = { context.getString(R.string.unit_seconds, formatDecimal(it, 1u, model.locale)) },
            haptics = model.haptics,
            onChange = { raw, preview ->
                model.edit { it.setAnimation(clipId, direction, cur.kind, sliderValue(range, raw), preview) }
            },
            onEnd = model::endDragging,
        )
    }
}
