/*
 * Holds two account-screen composables that draw their colours, sizes and spacing from Tokens.
 * Field is a styled single-line text input with an optional masked mode. ConflictBanner reads
 * Sync's conflict state, picks the banner text and passes Sync's dismiss action to BannerBox.
 */
package app.mcut.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import app.mcut.R
import app.mcut.generated.Tokens

// Single-line input; `secret` masks the text and switches to a password keyboard.
@Composable
fun Field(
    value: String,
    placeholder: String,
    onChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    secret: Boolean = false,
) {
    // The field keeps no state of its own. It shows `value` and reports edits through onChange, so
    // the caller must pass the new string back in or typing will not appear.
    BasicTextField(
        value = value,
        onValueChange = onChange,
        singleLine = true,
        textStyle = TextStyle(color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body),
        cursorBrush = SolidColor(Tokens.Colors.accent),
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(
            autoCorrectEnabled = false,
            keyboardType = if (secret) KeyboardType.Password else KeyboardType.Text,
            imeAction = ImeAction.Done,
        ),
        decorationBox = { inner ->
            Box(contentAlignment = Alignment.CenterStart) {
                // Placeholder stays behind the input while it is empty.
                if (value.isEmpty()) {
                    // maxLines = 1 keeps a long placeholder on one line, matching the single-line
                    // input.
                    Text(placeholder, color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.body, maxLines = 1)
                }
                // inner() draws the editable text and cursor. It comes after the placeholder so it
                // sits on top in the same Box, and leaving it out would hide the input.
                inner()
            }
        },
        modifier = modifier
            .heightIn(min = Tokens.Size.tapTarget)
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .background(Tokens.Colors.surface)
            .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.md),
    )
}

@Composable
fun ConflictBanner(modifier: Modifier = Modifier) {
    // Copying the property into a local lets the null check smart-cast it to non-null for the
    // formatted string.
    val copy = Sync.conflictCopy
    val text = if (copy != null) {
        stringResource(R.string.sync_conflict_named, copy)
    } else {
        stringResource(R.string.sync_conflict)
    }
    // The banner is tagged "sync.conflict" and its close control "sync.conflictClose", so tests
    // can find each one.
    BannerBox(text, "sync.conflictClose", Sync::dismissConflict, modifier.testTag("sync.conflict"))
}
