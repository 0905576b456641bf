/*
 * Three stateless composables draw the picker's non-grid pieces: a count line, an in-grid notice
 * for limited photo access, and a full-screen no-access state. Taps are passed straight to
 * caller-supplied callbacks, so the caller decides what "Manage" and "Allow access" do. All three
 * take their colours, sizes and spacing from Tokens and pad against the horizontal safe-drawing
 * insets so text clears cutouts.
 */
package app.mcut.picker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import app.mcut.R
import app.mcut.generated.Tokens
import app.mcut.ui.PrimaryButton
import java.util.Locale
import uniffi.mcut_ffi.formatDecimal

/**
 * Picker rows and states:
 *
 *  - template: the count line above the template grid.
 *  - limited: an in-grid row offering to manage a limited selection.
 *  - permission: a centred explanation + "Allow access" button.
 */

/** Count line above the template grid; in the give door, [giveOnly], it shows the give limit. */
@Composable
internal fun TemplateRow(count: Int, giveOnly: Boolean) {
  // The Int count is turned into a Double and formatted with the default locale's language tag
  // (for example "en-US"), so the string resource receives ready-formatted text rather than the
  // raw number.
  val formatted = formatDecimal(count.toDouble(), 0u, Locale.getDefault().toLanguageTag())
  // giveOnly only changes which resource is used; both resources get the same formatted count as
  // their single argument. Only horizontal insets are applied, so vertical placement is left to
  // the surrounding grid.
  Text(
    text = stringResource(if (giveOnly) R.string.ai_request_max else R.string.template_pick, formatted),
    modifier = Modifier
      .fillMaxWidth()
      .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
      .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.sm),
    color = Tokens.Colors.textSecondary,
    fontSize = Tokens.FontSize.label,
    fontWeight = FontWeight.SemiBold,
  )
}

/**
 * In-grid notice shown when photo access is limited, with a "Manage" action
 * that calls [onManage].
 */
@Composable
internal fun LimitedRow(onManage: () -> Unit) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
      .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm),
    horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // weight(1f) makes the message take all width the Manage box leaves, so a long message wraps
    // instead of pushing the action off screen.
    Text(
      text = stringResource(R.string.picker_limited),
      modifier = Modifier.weight(1f),
      color = Tokens.Colors.textSecondary,
      fontSize = Tokens.FontSize.label,
    )
    // Modifier order matters here: clip comes before clickable so the press ripple stays inside
    // the circle, and padding comes after clickable so the padded area also responds to taps.
    // heightIn keeps the target at least Tokens.Size.tapTarget tall.
    Box(
      modifier = Modifier
        .heightIn(min = Tokens.Size.tapTarget)
        .clip(CircleShape)
        .clickable(role = Role.Button, onClick = onManage)
        .padding(horizontal = Tokens.Spacing.sm)
        .testTag("picker.manage"),
      contentAlignment = Alignment.Center,
    ) {
      Text(
        text = stringResource(R.string.picker_manage),
        color = Tokens.Colors.accent,
        fontSize = Tokens.FontSize.label,
        fontWeight = FontWeight.SemiBold,
      )
    }
  }
}

/**
 * The no-access state: a centred explanation + an "Allow access" button.
 * The permission request itself is left to [onAllow].
 */
@Composable
internal fun NoAccess(onAllow: () -> Unit) {
  // The column fills the whole screen, so it also pads the bottom inset. spacedBy with
  // CenterVertically keeps an lg gap between the text and the button and centres both vertically.
  Column(
    modifier = Modifier
      .fillMaxSize()
      .windowInsetsPadding(
        WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal + WindowInsetsSides.Bottom),
      )
      .padding(Tokens.Spacing.xl),
    verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.lg, Alignment.CenterVertically),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // Centred alignment keeps a wrapped, multi-line explanation aligned with the button below it.
    Text(
      text = stringResource(R.string.picker_no_access),
      color = Tokens.Colors.textSecondary,
      fontSize = Tokens.FontSize.body,
      textAlign = TextAlign.Center,
    )
    // The test tag lets UI tests find the button.
    PrimaryButton(
      text = stringResource(R.string.picker_allow_access),
      onClick = onAllow,
      modifier = Modifier.testTag("picker.allowAccess"),
    )
  }
}
