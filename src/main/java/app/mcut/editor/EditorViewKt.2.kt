/*
 * Lays out one pill-shaped row whose controls read EditorModel state on each recomposition and
 * send taps back to the model through method references remembered per model.
 */
package app.mcut.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton
import app.mcut.ui.glass

// Draws the playback bar of the editor: the time label, play/pause, the
// keyframe toggle and the undo/redo/history controls.
@Composable
internal fun PlaybackBar(model: EditorModel) {
    // Modifier order matters: the outer padding insets the glass pill from the screen edges, and
    // the inner padding keeps the children off its rounded ends.
    Row(
        Modifier
            .padding(horizontal = Tokens.Spacing.md)
            .fillMaxWidth()
            .glass(CircleShape)
            .padding(horizontal = Tokens.Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This Box and the trailing Row both take weight 1f, so the two sides get equal width and
        // the play button stays centred.
        Box(
            modifier = Modifier.weight(1f).padding(start = Tokens.Spacing.sm),
            contentAlignment = Alignment.CenterStart,
        ) { TimeLabel(model) }

        // Playback is disabled while duration is zero or less, for example with nothing loaded.
        IconButton(
            if (model.isPlaying) McutIcons.pause else McutIcons.play,
            stringResource(if (model.isPlaying) R.string.editor_pause else R.string.editor_play),
            remember(model) { model::togglePlay },
            modifier = Modifier.testTag("editor.playPause"),
            enabled = model.duration > 0.0,
        )

        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A null keyframeHere hides the keyframe button entirely; otherwise its value is
            // passed as the button's active state.
            model.keyframeHere?.let { active -> KeyframeButton(active, remember(model) { model::toggleKeyframe }) }
            // The flexible spacer pushes undo and redo to the row's end.
            Spacer(Modifier.weight(1f))
            // A long press opens the history instead of undoing, and the label describes that
            // action to accessibility services.
            IconButton(
                McutIcons.undo,
                stringResource(R.string.editor_undo),
                remember(model) { model::undo },
                modifier = Modifier.testTag("editor.undo"),
                enabled = model.canUndo,
                onLongClick = remember(model) { model::showHistory },
                onLongClickLabel = stringResource(R.string.editor_history),
            )
            IconButton(McutIcons.redo, stringResource(R.string.editor_redo), remember(model) { model::redo }, modifier = Modifier.testTag("editor.redo"), enabled = model.canRedo)
        }
    }
}
