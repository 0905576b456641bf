/*
 * Shows a row of transition tiles and, when the clip has a transition, a duration slider, all
 * drawn from the engine's data for one clip. The transition detail and its duration range are
 * re-read from the engine whenever the model's revision changes, so each edit made through the
 * model refreshes what is shown. Tile taps set a kind and duration in one edit, while slider moves
 * are sent with a dragging flag and finished through the model's end-of-drag call.
 */
package app.mcut.editor

import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import app.mcut.R
import app.mcut.generated.McutIcons

import uniffi.mcut_ffi.formatDecimal
import uniffi.mcut_ffi.sliderValue
import uniffi.mcut_ffi.transitionKinds

/**
 * The Transition tab: kind list plus a duration slider. Mutations go through
 * [EditorModel.edit].
 */
@Composable
fun TransitionSheet(model: EditorModel, clipId: String) {
    val ctx = LocalContext.current
    // Not keyed, so the kind list is fetched once and kept while this sheet stays composed.
    val kinds = remember { transitionKinds() }
    val revision = model.revision
    // Engine round-trips, recomputed whenever the model's revision changes.
    val transition = remember(revision) { model.engine.transitionDetail(clipId) }
    val range = remember(revision) { model.engine.transitionRange(clipId) }
    val defaultDuration = range.defaultValue

    // The "none" tile sits at index 0, so kind positions shift by one; with no transition, or a
    // kind missing from the list, indexOf gives -1 and the selection falls to 0.
    TileRow(selected = kinds.indexOf(transition?.kind) + 1) {
        item {
            // Applies the first kind with a zero duration, and does nothing if the kind list is
            // empty.
            LabeledTile(
                title = stringResource(R.string.transition_none),
                selected = transition == null,
                modifier = Modifier.testTag("transition.none"),
                icon = McutIcons.close,
                onClick = remember(model, clipId, kinds) {
                    { kinds.firstOrNull()?.let { applyTransition(model, clipId, it, 0.0) } }
                },
            )
        }
        // The title falls back to the raw kind string when no resource exists for it.
        items(kinds) { kind ->
            LabeledTile(
                title = stringForKey(ctx, "transition.$kind") ?: kind,
                icon = McutIcons.transition,
                selected = transition?.kind == kind,
                modifier = Modifier.testTag("transition.$kind"),
                onClick = remember(model, clipId, kind, transition, defaultDuration) {
                    {
                        // Switching kinds keeps the current duration; with no transition yet, the
                        // range default is used.
                        applyTransition(
                            model,
                            clipId,
                            kind,
                            transition?.durationSeconds ?: defaultDuration,
                        )
                    }
                },
            )
        }
    }
    // The slider appears only while a transition exists, which also lets transition be used as
    // non-null in the callbacks below.
    if (transition != null) {
        ValueSlider(
            name = "transitionLength",
            title = stringResource(R.string.transition_duration),
            value = transition.durationSeconds,
            range = range.span,
            defaultValue = defaultDuration,
            format = { ctx.getString(R.string.unit_seconds, formatDecimal(it, 1u, model.locale)) },
            haptics = model.haptics,
            onChange = remember(model, clipId, transition, range) {
                { value, dragging ->
                    model.edit {
                        // The slider value goes through sliderValue with the current range before
                        // it is sent, along with whether the drag is still going.
                        it.setTransitionDragging(
                            clipId,
                            transition.kind,
                            sliderValue(range, value),
                            dragging,
                        )
                    }
                }
            },
            onEnd = model::endDragging,
        )
    }
}

/** Sets the clip's transition kind and duration. */
private fun applyTransition(model: EditorModel, clipId: String, kind: String, durationSeconds: Double) {
    // Kind and duration change together in a single edit.
    model.edit { it.setTransition(clipId, kind, durationSeconds) }
}
