/*
 * Renders the assistant panel as one composable: a header naming the route (a cloud model's title
 * or on-device), a scrolling transcript, an optional on-device download bar, and a prompt field
 * with a send or stop button. Only the prompt text and whether the consent dialog is open live
 * here; everything else is read from `AssistantChat` on each recomposition. A send goes from the
 * field or IME through `submit`, which either opens the consent dialog or calls `send`. `send`
 * empties the field, drops focus and hands the text to `chat.send`. Confirming consent calls
 * `AssistantSettings.allowCloud()` before `send`, so the permission is in place when the message
 * goes out.
 */
package app.mcut.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.mcut.R
import app.mcut.editor.sheetListHeight
import app.mcut.generated.Tokens
import app.mcut.ui.PrimaryButton
import app.mcut.ui.ProgressBar
import uniffi.mcut_ffi.formatDecimal
import java.util.Locale

/**
 * Divisor turning a whole-number percent into the 0..1 fraction `ProgressBar` expects, e.g. 40
 * becomes 0.4.
 */
private const val PERCENT = 100f

/** The assistant: a transcript and a prompt, with the route it takes ("on this device" or the cloud model) stated
 *  plainly. The first cloud reach asks for consent once. */
@Composable
fun AssistantSheet(chat: AssistantChat) {
    val context = LocalContext.current
    val focus = LocalFocusManager.current
    // Kept with `remember`, so the draft lasts only while this sheet stays in composition.
    var prompt by remember { mutableStateOf("") }
    // Set only by `submit` when `chat.needsConsent`; while true, the consent dialog below is
    // shown.
    var consentAsked by remember { mutableStateOf(false) }
    val scroll = rememberScrollState()
    // Keyed on the line count and the working flag, so it relaunches and scrolls to the bottom
    // when a line is added or work starts or stops. Text growing inside an existing line does not
    // relaunch it.
    LaunchedEffect(chat.lines.size, chat.working) { scroll.animateScrollTo(scroll.maxValue) }
    // Although remembered, the lambda reads `prompt` through the state delegate, so each call sees
    // the current draft rather than the value at creation.
    val send = remember(focus, chat) {
        {
            // Copied first because the next line overwrites the state; the field empties before
            // the chat starts working.
            val text = prompt
            prompt = ""
            focus.clearFocus()
            chat.send(text)
        }
    }
    // Sends a non-blank prompt when idle; the first cloud reach asks for consent before sending.
    val submit = remember(chat, send) {
        {
            // Blank drafts (only spaces, say) and sends while a reply is pending are ignored. The
            // disabled send button enforces the same rule, but the IME Send action reaches here
            // directly.
            if (prompt.isNotBlank() && !chat.working) {
                // On the consent path nothing is sent yet; the dialog's confirm button performs
                // the send.
                if (chat.needsConsent) consentAsked = true else send()
            }
        }
    }

    Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm), verticalAlignment = Alignment.CenterVertically) {
        // Copied into a local so the null check can smart-cast it for `modelTitle`.
        val cloudModel = chat.cloudModel
        Text(
            text = if (cloudModel != null) stringResource(R.string.ai_via, AssistantSettings.modelTitle(context, cloudModel))
                   else stringResource(R.string.ai_on_device),
            modifier = Modifier.weight(1f).testTag(if (cloudModel != null) "ai.via" else "ai.onDevice"),
            color = if (cloudModel != null) Tokens.Colors.textMuted else Tokens.Colors.accent,
            fontSize = Tokens.FontSize.caption, fontWeight = FontWeight.SemiBold,
        )
        // Once the conversation has started, offer to start a new one.
        if (chat.lines.isNotEmpty()) Text(stringResource(R.string.ai_new_conversation),
            Modifier.heightIn(min = Tokens.Size.tapTarget).clip(RoundedCornerShape(Tokens.Radius.sm))
                .clickable(role = Role.Button) { prompt = ""; chat.newConversation() }
                .padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.md).testTag("ai.newConversation"),
            color = Tokens.Colors.accent, fontSize = Tokens.FontSize.label, fontWeight = FontWeight.SemiBold)
    }
    // Non-null only while working on-device, so a cloud request never shows a download bar. When
    // it is null, the spinner is used instead.
    val percent = OnDeviceModel.downloadPercent.takeIf { chat.working && chat.cloudModel == null }
    // Stay silent until there's a reason to show the area — no phantom spacer while the conversation is empty.
    if (chat.lines.isNotEmpty() || chat.working) {
        // Bounded: the conversation scrolls within the height the sheet leaves.
        Column(
            Modifier.fillMaxWidth().heightIn(min = Tokens.Size.assistantMinHeight, max = sheetListHeight(Tokens.Size.assistantMaxHeight, Tokens.Size.tapTarget * 2, Tokens.Size.assistantMinHeight)).verticalScroll(scroll),
            verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
        ) {
            // Lines are drawn in list order, oldest first, so the auto-scroll above lands on the
            // newest.
            chat.lines.forEach { Bubble(it) }
            // The spinner and the download bar are mutually exclusive: a known download percent
            // replaces the spinner.
            if (chat.working && percent == null)
                CircularProgressIndicator(Modifier.size(Tokens.Size.icon), color = Tokens.Colors.accent)
        }
    }
    // Placed outside the scrolling column so progress and its cancel stay visible. Cancelling
    // stops the whole request through `chat.stop`.
    if (percent != null) Download(percent, chat::stop)

    // While working, the stop button replaces send, so a new prompt can be typed but not sent
    // until the reply ends.
    Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs), verticalAlignment = Alignment.CenterVertically) {
        // The prompt wraps up to four lines; the button sits centered beside it.
        BasicTextField(
            value = prompt,
            onValueChange = { prompt = it },
            modifier = Modifier.weight(1f).heightIn(min = Tokens.Size.controlLg)
                .background(Tokens.Colors.surface, RoundedCornerShape(Tokens.Radius.md))
                .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.md)
                .testTag("ai.prompt"),
            textStyle = TextStyle(color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = { submit() }),
            maxLines = 4,
            cursorBrush = SolidColor(Tokens.Colors.accent),
            decorationBox = { inner ->
                Box(contentAlignment = Alignment.CenterStart) {
                    // Uses `isEmpty`, not `isBlank`, so a draft of only spaces hides the
                    // placeholder even though it cannot be sent.
                    if (prompt.isEmpty())
                        Text(stringResource(R.string.ai_prompt), color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.body)
                    inner()
                }
            },
        )
        // The enabled flag mirrors the non-blank check in `submit`; the working check is covered
        // by showing stop instead.
        if (chat.working) PrimaryButton(stringResource(R.string.ai_stop), chat::stop, modifier = Modifier.testTag("ai.stop"), minHeight = Tokens.Size.controlLg)
        else PrimaryButton(stringResource(R.string.ai_send), submit, modifier = Modifier.testTag("ai.send"), enabled = prompt.isNotBlank(), minHeight = Tokens.Size.controlLg)
    }

    // Confirming closes the dialog, grants cloud access and sends. Dismissing or cancelling only
    // closes it, leaving the draft in the field to send or edit later.
    if (consentAsked) AlertDialog(
        onDismissRequest = { consentAsked = false },
        confirmButton = {
            TextButton({ consentAsked = false; AssistantSettings.allowCloud(); send() }, Modifier.testTag("ai.consentAllow")) {
                Text(stringResource(R.string.ai_consent_allow))
            }
        },
        modifier = Modifier.semantics { testTagsAsResourceId = true },
        dismissButton = {
            TextButton({ consentAsked = false }, Modifier.testTag("ai.consentCancel")) { Text(stringResource(R.string.common_cancel)) }
        },
        title = { Text(stringResource(R.string.ai_consent_title)) },
        text = { Text(stringResource(R.string.ai_consent)) },
    )
}

/** An on-device model download: what is fetching (calm, one line) and how far, with a way to stop the wait. */
@Composable
private fun Download(percent: Int, onCancel: () -> Unit) {
    // The percent is formatted for the device's default locale, passed to `formatDecimal` as a
    // language tag.
    val locale = Locale.getDefault().toLanguageTag()
    // A polite live region lets accessibility services announce percent changes without
    // interrupting current speech.
    Column(Modifier.fillMaxWidth().semantics { liveRegion = LiveRegionMode.Polite }.testTag("ai.onDeviceDownload"),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs)) {
        Row(horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.ai_on_device_downloading, formatDecimal(percent.toDouble(), 0u, locale)),
                Modifier.weight(1f), color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.label)
            // The cancel text is given the minimum tap-target height and the button role so it
            // behaves as a button for touch and accessibility.
            Text(stringResource(R.string.common_cancel), Modifier.heightIn(min = Tokens.Size.tapTarget).clip(RoundedCornerShape(Tokens.Radius.sm)).clickable(role = Role.Button, onClick = onCancel).padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.md),
                color = Tokens.Colors.accent, fontSize = Tokens.FontSize.label, fontWeight = FontWeight.SemiBold)
        }
        // The progress is passed as a lambda of the current fraction, e.g. 75 gives 0.75.
        ProgressBar(progress = { percent / PERCENT }, modifier = Modifier.fillMaxWidth(), trackColor = Tokens.Colors.borderStrong)
    }
}

/**
 * Shows one transcript line as a bubble. The person's own lines sit at the right on the accent
 * colour, indented from the left by `xl`. Assistant and error lines sit at the left on the surface
 * colour, indented from the right.
 */
@Composable
private fun Bubble(line: AssistantLine) {
    // Only `Person` counts as mine; `Error` lines are placed and indented like assistant replies.
    val mine = line.who == AssistantLine.Who.Person
    // The message, then an optional quiet line of detail.
    Box(
        Modifier.fillMaxWidth().padding(start = if (mine) Tokens.Spacing.xl else 0.dp, end = if (mine) 0.dp else Tokens.Spacing.xl),
        contentAlignment = if (mine) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        // Each message's text can be selected and copied on its own.
        SelectionContainer {
            // Merging descendants makes the message and its detail one accessibility node under
            // the `ai.message` tag.
            Column(
                Modifier
                    .background(if (mine) Tokens.Colors.accent else Tokens.Colors.surface, RoundedCornerShape(Tokens.Radius.md))
                    .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm)
                    .semantics(mergeDescendants = true) {}.testTag("ai.message"),
                verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
            ) {
                Text(
                    line.text,
                    color = when (line.who) {
                        // Errors get the danger colour and, below, a semibold weight, so they
                        // stand out from normal replies.
                        AssistantLine.Who.Error -> Tokens.Colors.danger
                        AssistantLine.Who.Person -> Tokens.Colors.onAccent
                        AssistantLine.Who.Assistant -> Tokens.Colors.textPrimary
                    },
                    fontSize = Tokens.FontSize.body,
                    fontWeight = if (line.who == AssistantLine.Who.Error) FontWeight.SemiBold else FontWeight.Normal,
                )
                // The detail line is omitted entirely when `detail` is null, leaving no empty gap.
                line.detail?.let { Text(it, color = Tokens.Colors.textSecondary, fontSize = Tokens.FontSize.label) }
            }
        }
    }
}
