package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import kotlin.reflect.KFunction

/*
 * Part of the EditorView file's top-level declarations. This part holds the
 * keyframe toggle button and small helpers for reading and writing state.
 */

// The keyframe button: tinted with the accent color and marked when a keyframe
// is set, plain otherwise; one tap calls onClick.
@Composable
internal fun KeyframeButton(isSet: Boolean, onClick: () -> Unit) {
    // stringResource is composable and the semantics block is not, so the label is resolved here
    // and captured below.
    val description = stringResource(if (isSet) R.string.op_remove_keyframe else R.string.op_set_keyframe)
    Box(
        modifier = Modifier
            .size(Tokens.Size.controlLg)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics {
                contentDescription = description
                // Exposes the set state to accessibility services, so it is announced rather than
                // shown only by color.
                selected = isSet
            }
            .testTag("editor.keyframe"),
        contentAlignment = Alignment.Center,
    ) {
        // A translucent accent diamond behind the glyph when a keyframe is set.
        if (isSet) {
            // Box stacks children in declaration order, so this must come before the Icon; placed
            // after, it would cover the glyph.
            Box(
                modifier = Modifier
                    .size(Tokens.Size.keyframeMarker)
                    .rotate(45f)
                    .background(Tokens.Colors.accent.copy(alpha = 0.35f)),
            )
        }

        // Null because the enclosing Box already carries the description; repeating it would make
        // screen readers announce the button twice.
        Icon(
            imageVector = McutIcons.keyframe,
            contentDescription = null,
            modifier = Modifier.size(Tokens.Size.icon),
            tint = if (isSet) Tokens.Colors.accent else Tokens.Colors.textPrimary,
        )
    }
}


/** The button's own width. */
internal val OWN_BUTTON_WIDTH
    get() = Tokens.Size.controlLg

/** Small helpers that read or write a state's value. */
private fun readAction(state: State<() -> Unit>): () -> Unit = state.value

private fun readLambda(state: State<(String) -> Unit>): (String) -> Unit = state.value

private fun readFunction(state: State<KFunction<Unit>>): KFunction<Unit> = state.value

private fun writeAction(state: MutableState<() -> Unit>, action: () -> Unit) {
    state.value = action
}

private fun setIntState(state: MutableIntState, value: Int) {
    // intValue writes the primitive directly, without boxing to Int.
    state.intValue = value
}

private fun setTimeState(state: MutableDoubleState, value: Double) {
    state.doubleValue = value
}
