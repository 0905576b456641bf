/*
 * Builds pieces of the editor's top chrome: a localized title for each kind of editor sheet, and a
 * top bar with a close button, the project name and an export button. TopBar places the name
 * between the close icon and a TopBarCapsule. The capsule splits its touch area from its visible
 * pill: an outer box takes the clicks and an inner rounded box draws the fill and the press
 * ripple. Both boxes share one interaction source.
 */
package app.mcut.editor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.R
import app.mcut.editor.EditorModel.Sheet
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton
import app.mcut.ui.TAP_TARGET

/**
 * Returns the title string for the given sheet. Because the when is used as an expression and has
 * no else branch, it must cover every Sheet case, so a new case will not compile until it gets a
 * branch here. Speed picks its string from its curve flag, and Text and Effects pick theirs from
 * clipId. For example, Sheet.Text with a null clipId gives op_add_text, and with any clipId gives
 * op_set_text.
 */
@Composable
internal fun sheetTitle(
    sheet: Sheet,
): String = when (sheet) {
    is Sheet.Speed -> stringResource(
        if (sheet.curve) R.string.op_set_speed_curve else R.string.op_set_speed,
    )
    is Sheet.Volume -> stringResource(R.string.op_set_volume)
    is Sheet.Text -> stringResource(
        if (sheet.clipId == null) R.string.op_add_text else R.string.op_set_text,
    )
    // These branches have no is, so they match by equality against a single value rather than by
    // type.
    Sheet.Music -> stringResource(R.string.op_add_music)
    Sheet.Format -> stringResource(R.string.aspect_title)
    Sheet.Background -> stringResource(R.string.op_set_background)
    is Sheet.Transition -> stringResource(R.string.op_set_transition)
    is Sheet.Filter -> stringResource(R.string.op_set_filter)
    is Sheet.Adjust -> stringResource(R.string.op_set_adjust)
    is Sheet.Animation -> stringResource(R.string.op_set_animation)
    is Sheet.Blend -> stringResource(R.string.op_set_blend)
    is Sheet.Effects -> stringResource(
        if (sheet.clipId == null) R.string.op_add_effect else R.string.op_set_effect,
    )
    is Sheet.Mask -> stringResource(R.string.op_set_mask)
    is Sheet.Chroma -> stringResource(R.string.op_set_chroma_key)
    is Sheet.Voice -> stringResource(R.string.op_set_voice_effect)
    is Sheet.Beats -> stringResource(R.string.op_set_beats)
    Sheet.Captions -> stringResource(R.string.op_add_captions)
    Sheet.Assistant -> stringResource(R.string.ai_assistant)
    Sheet.History -> stringResource(R.string.editor_history)
    Sheet.Export -> stringResource(R.string.export_title)
}

/**
 * Close and export actions are only passed through to the buttons. The bar holds no state of its
 * own.
 */
@Composable
internal fun TopBar(
    name: String,
    onClose: () -> Unit,
    onExport: () -> Unit,
    exportEnabled: Boolean,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.topBar)
            .padding(start = Tokens.Spacing.xs, end = Tokens.Spacing.md),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            McutIcons.close,
            stringResource(R.string.editor_close),
            onClose,
            Modifier.testTag("editor.close"),
        )
        // The weight of 1f gives the name all the width left over after the two buttons are
        // measured. A long name is then cut to one line with an ellipsis and never pushes the
        // export button off the row.
        Text(
            text = name,
            modifier = Modifier.weight(1f),
            color = Tokens.Colors.textSecondary,
            fontSize = Tokens.FontSize.label,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // When exportEnabled is false, the capsule stays visible and is only dimmed, but it
        // ignores taps.
        TopBarCapsule(
            title = stringResource(R.string.editor_export),
            onClick = onExport,
            modifier = Modifier.testTag("editor.export"),
            enabled = exportEnabled,
        )
    }
}

/** Accent-filled capsule button; dimmed when disabled. */
@Composable
internal fun TopBarCapsule(
    title: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Remembered so the same source survives recomposition. The outer clickable writes press
    // events into it and the inner indication reads them.
    val pressSource = remember { MutableInteractionSource() }
    // The outer box makes the touch area at least TAP_TARGET tall. Its clickable uses a null
    // indication, so no ripple is drawn over this larger invisible area.
    Box(
        modifier = modifier
            .heightIn(min = TAP_TARGET)
            .clickable(
                interactionSource = pressSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // When disabled, the fill is the accent color at 0.4 alpha.
        val fill = Tokens.Colors.accent
        // The order of modifiers matters. Clipping to CircleShape before background rounds the
        // fill, and the ripple here follows presses on the outer box through pressSource. Padding
        // comes last, so it insets the text inside the pill rather than shrinking the pill.
        Box(
            modifier = Modifier
                .heightIn(min = Tokens.Size.control)
                .clip(CircleShape)
                .background(if (enabled) fill else fill.copy(alpha = 0.4f))
                .indication(pressSource, ripple(bounded = false))
                .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.xs),
            contentAlignment = Alignment.Center,
        ) {
            // The title is limited to one line with no overflow rule, so text that is too long is
            // cut off without an ellipsis.
            Text(
                text = title,
                color = Tokens.Colors.onAccent,
                fontSize = Tokens.FontSize.body,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}
