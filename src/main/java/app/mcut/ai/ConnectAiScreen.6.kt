/*
 * Renders the list of media copies held on the server, each with its own delete action, plus a
 * bulk delete action, a loading row, an empty message and an optional failure line. Copies keeps
 * no state of its own. The caller passes in the list, the names being deleted and the bulk flag,
 * and gets user actions back through the two callbacks. Spinner and TextAction are shared helpers.
 * Spinner turns an endless 0-to-1 animation into a sweeping progress ring.
 */
package app.mcut.ai

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.R
import app.mcut.account.FailureText
import app.mcut.account.ServerApi
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.settings.SectionTitle
import uniffi.mcut_ffi.formatDate
import java.util.Locale
import java.util.TimeZone

/**
 * A null copies list means the list has not loaded yet, and an empty list means there is nothing
 * to show. Entries in deleting are matched against Media.name, so two copies with the same name
 * show as busy together.
 */
@Composable
internal fun Copies(
    copies: List<ServerApi.Media>?,
    deleting: Set<String>,
    deletingAll: Boolean,
    reason: String?,
    onDelete: (ServerApi.Media) -> Unit,
    onDeleteAll: () -> Unit,
) {
    // The language tag is read once per composition and reused for every row's expiry date.
    val languageTag = Locale.getDefault().toLanguageTag()
    Column(
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth().padding(top = Tokens.Spacing.md).testTag("ai.copies"),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            SectionTitle(stringResource(R.string.ai_copies), Modifier.weight(1f))
            // Delete-all appears only after the list has loaded and holds at least one item. While
            // deletingAll is true, a spinner shows and the action is disabled, so the callback
            // cannot fire again mid-operation.
            if (copies != null && copies.isNotEmpty()) {
                if (deletingAll) app.mcut.ai.Spinner()
                TextAction(
                    label = stringResource(R.string.ai_copies_delete_all),
                    color = Tokens.Colors.danger,
                    onClick = onDeleteAll,
                    enabled = !deletingAll,
                    modifier = Modifier.testTag("ai.copiesDeleteAll"),
                )
            }
        }
        Text(
            stringResource(R.string.ai_copies_note),
            color = Tokens.Colors.textMuted,
            fontSize = Tokens.FontSize.label,
        )
        // The null branch comes first, so the branches below can treat copies as non-null.
        when {
            copies == null -> app.mcut.ai.Loading()
            copies.isEmpty() ->
                Text(
                    stringResource(R.string.ai_copies_none),
                    color = Tokens.Colors.textMuted,
                    fontSize = Tokens.FontSize.body,
                )
            else ->
                for (media in copies) {
                    // A copy is busy while it or all copies are being deleted.
                    val busy = deletingAll || deleting.contains(media.name)
                    // The minimum height keeps each row at least one tap target tall, even when
                    // there is no expiry line.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
                        modifier =
                            Modifier.fillMaxWidth()
                                .heightIn(min = Tokens.Size.tapTarget)
                                .clip(RoundedCornerShape(Tokens.Radius.md))
                                .background(Tokens.Colors.surface)
                                .padding(start = Tokens.Spacing.md),
                    ) {
                        // Only the kind string "image" gets the image icon. Every other value,
                        // including unknown ones, gets the film icon.
                        Icon(
                            if (media.kind == "image") McutIcons.image else McutIcons.film,
                            contentDescription = null,
                            tint = Tokens.Colors.textSecondary,
                            modifier = Modifier.size(Tokens.Size.icon),
                        )
                        Column(
                            Modifier.weight(1f).padding(vertical = Tokens.Spacing.xs),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                media.name,
                                color = Tokens.Colors.textPrimary,
                                fontSize = Tokens.FontSize.body,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // The expiry is in milliseconds, while formatDate takes whole seconds
                            // and a zone offset in seconds. For example, 90_500 ms becomes 90 s,
                            // since integer division drops the 500 ms. A zone at +2h returns
                            // 7_200_000 ms from getOffset, which becomes 7200 s. getOffset is
                            // asked at the expiry instant itself, so daylight saving in effect at
                            // that time is applied.
                            media.expires?.let { expiresMs ->
                                val seconds = expiresMs / 1000
                                val offset =
                                    TimeZone.getDefault().getOffset(expiresMs) / 1000
                                Text(
                                    formatDate(seconds, offset, languageTag),
                                    color = Tokens.Colors.textMuted,
                                    fontSize = Tokens.FontSize.caption,
                                    maxLines = 1,
                                )
                            }
                        }
                        // The spinner sits just before the delete action and shows for per-item
                        // and bulk deletes alike.
                        if (busy) app.mcut.ai.Spinner()
                        // remember keyed on onDelete and media returns the same click lambda
                        // across recompositions until either key changes. Without it, each
                        // recomposition would pass TextAction a new lambda.
                        TextAction(
                            label = stringResource(R.string.draft_delete),
                            color = Tokens.Colors.danger,
                            onClick = remember(onDelete, media) { { onDelete(media) } },
                            enabled = !busy,
                            modifier = Modifier.testTag("ai.copyDelete"),
                        )
                    }
                }
        }
        // The failure line shows below the content whenever reason is non-null, whatever the list
        // state.
        reason?.let { FailureText(null, it) }
    }
}

/**
 * The same spinner-and-label row appears while the copies list is null.
 */
@Composable
private fun Loading() {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
        app.mcut.ai.Spinner()
        Text(stringResource(R.string.common_loading), color = Tokens.Colors.textMuted, fontSize = Tokens.FontSize.body)
    }
}

/**
 * The progress goes linearly from 0 to 1 over 1000 ms and then jumps back to 0. The ring's arc
 * therefore grows and resets each second; at 250 ms, a quarter of the circle is drawn.
 */
@Composable
internal fun Spinner() {
    val shift =
        rememberInfiniteTransition(label = "spin")
            .animateFloat(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(tween(durationMillis = 1000, easing = LinearEasing)),
                label = "spinShift",
            )
    CircularProgressIndicator(
        progress = { shift.value },
        color = Tokens.Colors.accent,
        trackColor = Tokens.Colors.border,
        strokeWidth = Tokens.Size.swatchRing,
        modifier = Modifier.size(Tokens.Size.icon),
    )
}

/**
 * The order of modifiers matters. Clipping comes before clickable so the press ripple stays inside
 * the rounded shape. Padding comes after clickable so the padded area also takes taps. Role.Button
 * tells accessibility services that the text acts as a button.
 */
@Composable
internal fun TextAction(
    label: String,
    color: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    Box(
        contentAlignment = Alignment.CenterStart,
        modifier =
            modifier.heightIn(min = Tokens.Size.tapTarget)
                .clip(RoundedCornerShape(Tokens.Radius.md))
                .clickable(role = Role.Button, enabled = enabled, onClick = onClick)
                .padding(horizontal = Tokens.Spacing.sm),
    ) {
        Text(label, color = color, fontSize = Tokens.FontSize.label)
    }
}
