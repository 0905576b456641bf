/*
 * Two setting rows that share one card style: full width, at least tap-target height, rounded and
 * filled with the surface colour. ModelRow holds no state of its own. The caller decides which row
 * is selected and handles clicks. ServerField is bound to the Account object. It shows
 * Account.developerServer and sends every edit to Account::changeServer.
 */
package app.mcut.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens

/** Selectable row for one AI model, with a check mark when it is the selected one. */
@Composable
@Suppress("LongMethod")
internal fun ModelRow(
    title: String,
    isDefault: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The clip comes before the background and the selectable so that both the fill and the press
    // ripple follow the rounded corners. The padding comes after the selectable, so the padded
    // area also responds to taps. Role.RadioButton lets accessibility services read the row as one
    // choice in a group.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Tokens.Size.tapTarget)
                .clip(RoundedCornerShape(Tokens.Radius.md))
                .background(Tokens.Colors.surface)
                .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
                .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.xs),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the title all the leftover width. This pushes the default label and the
        // check slot to the trailing edge.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.body,
        )
        // The default label depends only on isDefault, not on selected. A row can show the label,
        // the check, both or neither.
        if (isDefault) {
            Text(
                text = stringResource(R.string.ai_model_default),
                color = Tokens.Colors.textMuted,
                fontSize = Tokens.FontSize.caption,
            )
        }
        // This fixed-size box is drawn even when the row is not selected. That keeps the title and
        // label in the same place in every row.
        Box(
            modifier = Modifier.size(Tokens.Size.iconLg),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) {
                // The icon has no content description because the selected state already comes
                // from the selectable semantics on the row.
                Icon(
                    imageVector = McutIcons.check,
                    contentDescription = null,
                    modifier = Modifier.size(Tokens.Size.icon),
                    tint = Tokens.Colors.accent,
                )
            }
        }
    }
}

/**
 * Text field for overriding the developer server address.
 */
@Composable
fun ServerField() {
    // The vertical padding sits on the text field rather than on this row. That way the field's
    // own touch area fills the full row height.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .heightIn(min = Tokens.Size.tapTarget)
                .clip(RoundedCornerShape(Tokens.Radius.md))
                .background(Tokens.Colors.surface)
                .padding(horizontal = Tokens.Spacing.md),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.settings_server),
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.body,
        )
        // The field is controlled. Its text is read from Account.developerServer on each
        // recomposition, so a keystroke shows up only once changeServer's result is visible in
        // that property. The Uri keyboard with autocorrect turned off stops the device from
        // rewriting the address.
        BasicTextField(
            value = Account.developerServer,
            onValueChange = Account::changeServer,
            singleLine = true,
            textStyle =
                TextStyle(
                    color = Tokens.Colors.textSecondary,
                    fontFamily = FontFamily.Monospace,
                    fontSize = Tokens.FontSize.body,
                    textAlign = TextAlign.End,
                ),
            cursorBrush = SolidColor(Tokens.Colors.accent),
            keyboardOptions =
                KeyboardOptions(
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Uri,
                    imeAction = ImeAction.Done,
                ),
            modifier = Modifier.weight(1f).padding(vertical = Tokens.Spacing.md).testTag("settings.server"),
        )
    }
}
