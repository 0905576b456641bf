/*
 * Composable screens for connecting an AI client. Idle explains the feature and lists existing
 * connections with a disconnect action. Brokered runs the code exchange, shows its outcome through
 * Error, and offers a step-up action or a config copy depending on the response. Paired offers the
 * config copy directly from a session. Config copies go through copyText, which marks the clip as
 * sensitive where the platform supports it and clears it three minutes later if the clipboard
 * still holds the same text.
 */
package app.mcut.ai

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import androidx.annotation.RequiresApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.mcut.R
import app.mcut.account.ServerApi
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import java.util.Locale
import java.util.TimeZone
import uniffi.mcut_ffi.formatDate

// MARK: - flow screen

@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@Composable
private fun Idle(
    connections: List<ServerApi.Connection>,
    authError: Boolean,
    connectError: Boolean,
    onConnect: () -> Unit,
    onDisconnect: (String) -> Unit,
) {
    // Content runs top to bottom as caption, disclaimer, optional auth hint, connect button,
    // optional load error, then the connected list.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(Tokens.Spacing.xl),
    ) {
        CaptionRow(sf = "sparkles", text = stringResource(R.string.ai_explain))

        Spacer(Modifier.height(Tokens.Spacing.sm))

        Text(
            stringResource(R.string.ai_disclaimer),
            style = TextStyle(
                fontSize = Tokens.FontSize.caption,
                color = Tokens.Colors.textMuted,
            ),
        )

        // The auth retry hint sits above the connect button, while the connectError message is
        // drawn below it, so both can show at once.
        if (authError) {
            Spacer(Modifier.height(Tokens.Spacing.md))
            Text(
                stringResource(R.string.ai_setup_auth_retry),
                style = TextStyle(
                    fontSize = Tokens.FontSize.label,
                    color = Tokens.Colors.danger,
                ),
            )
        }

        Spacer(Modifier.height(Tokens.Spacing.lg))

        PrimaryButton(
            title = stringResource(R.string.ai_connect),
            onClick = onConnect,
        )

        if (connectError) {
            Spacer(Modifier.height(Tokens.Spacing.sm))
            Text(
                stringResource(R.string.ai_error_load),
                style = TextStyle(
                    fontSize = Tokens.FontSize.caption,
                    color = Tokens.Colors.danger,
                ),
            )
        }

        // The whole section, header included, is skipped when the list is empty, so no empty
        // "connected" heading appears.
        if (connections.isNotEmpty()) {
            Spacer(Modifier.height(Tokens.Spacing.lg))

            Text(
                stringResource(R.string.ai_section_connected),
                style = TextStyle(
                    fontSize = Tokens.FontSize.head,
                    color = Tokens.Colors.textSecondary,
                ),
            )

            Spacer(Modifier.height(Tokens.Spacing.sm))

            // Rows here always get busy = false, so they never show a spinner and their disconnect
            // action stays enabled. Each lambda captures its own connection id.
            connections.forEach { connection ->
                ConnectionRow(
                    connection = connection,
                    busy = false,
                    onDisconnect = { onDisconnect(connection.id) },
                )
            }
        }
    }
}

@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@Composable
private fun Brokered(
    clientId: String,
    serverUrl: String,
    exchanging: Boolean,
    stepUpBusy: Boolean,
    error: Boolean,
    response: ServerApi.ExchangeResponse?,
    context: Context,
    onExchange: () -> Unit,
    onStepUp: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(Tokens.Spacing.xl),
    ) {
        Text(
            stringResource(R.string.ai_broker_needs_exchange),
            style = TextStyle(
                fontSize = Tokens.FontSize.body,
                color = Tokens.Colors.textPrimary,
            ),
        )

        Spacer(Modifier.height(Tokens.Spacing.lg))

        Text(
            stringResource(R.string.ai_broker_step4),
            style = TextStyle(
                fontSize = Tokens.FontSize.caption,
                color = Tokens.Colors.textMuted,
            ),
        )
        Text(
            stringResource(R.string.ai_broker_step5),
            style = TextStyle(
                fontSize = Tokens.FontSize.caption,
                color = Tokens.Colors.textMuted,
            ),
        )

        Spacer(Modifier.height(Tokens.Spacing.lg))

        // While exchanging is true the button is disabled, so further taps do nothing until the
        // caller clears the flag.
        PrimaryButton(
            title = stringResource(R.string.ai_broker_exchange_code),
            onClick = onExchange,
            enabled = !exchanging,
            modifier = Modifier.testTag("ai.exchange"),
        )

        // Distinct failure states; the TTL line only when set.
        Error(response = response, failed = error)

        // The step-up DPoP repair is offered even on an empty result.
        // Shown when a handoff is pending but blocked or empty.
        if (error || (response != null && response.missing.isNotEmpty())) {
            Spacer(Modifier.height(Tokens.Spacing.md))
            Text(
                stringResource(R.string.ai_broker_step_up_hint),
                style = TextStyle(
                    fontSize = Tokens.FontSize.caption,
                    color = Tokens.Colors.textMuted,
                ),
            )
            Spacer(Modifier.height(Tokens.Spacing.sm))
            // Disabled while stepUpBusy, mirroring how the exchange button is gated.
            PrimaryButton(
                title = stringResource(R.string.ai_broker_open_step_up),
                onClick = onStepUp,
                enabled = !stepUpBusy,
                modifier = Modifier.testTag("ai.stepUp"),
            )
        }

        // This is true only for a non-null response with nothing missing. It is the opposite of
        // the step-up branch's response clause, but when error is also true, both the step-up
        // button and this copy button show.
        if (response != null && response.missing.isEmpty()) {
            Spacer(Modifier.height(Tokens.Spacing.lg))
            // The JSON is rebuilt from the current arguments on each tap and copied as sensitive,
            // which schedules its clearing.
            PrimaryButton(
                title = stringResource(R.string.ai_connect_local_config),
                onClick = {
                    copyText(context, bridgeConfigJson(clientId, serverUrl, response), sensitive = true)
                },
                modifier = Modifier.testTag("ai.copyConfig"),
            )
        }
    }
}

/**
 * Unlike Brokered, the session may be null, and it is passed as-is to bridgeConfigJson.
 */
@Composable
private fun Paired(
    clientId: String,
    serverUrl: String,
    session: ServerApi.OAuthSession?,
    context: Context,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(Tokens.Spacing.xl),
    ) {
        Text(
            stringResource(R.string.ai_broker_steps),
            style = TextStyle(
                fontSize = Tokens.FontSize.body,
                color = Tokens.Colors.textSecondary,
            ),
        )

        Spacer(Modifier.height(Tokens.Spacing.md))

        // The copy button is shown unconditionally here, whatever the session value.
        PrimaryButton(
            title = stringResource(R.string.ai_connect_local_config),
            onClick = {
                copyText(context, bridgeConfigJson(clientId, serverUrl, session), sensitive = true)
            },
            modifier = Modifier.testTag("ai.copyConfig"),
        )
    }
}

/**
 * The actionable message for a failed token exchange.
 * Each failure folds into its own state — expired / already-used, the
 * device-binding ([ServerApi.ExchangeOutcome.dpopRequired]) request, a
 * transient server/network failure, or an unrecognized response — so the
 * user sees what to do next instead of a generic "no token".
 */
@RequiresApi(Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
@Composable
private fun Error(
    response: ServerApi.ExchangeResponse?,
    failed: Boolean,
) {
    // The first matching branch wins, so order sets priority. Specific auth-code errors come
    // first, then a set ttl, then the failed flag, then DPOP_REQUIRED. For example, a
    // DPOP_REQUIRED response with failed = true shows the transient message. An expired code that
    // also carries a ttl shows the expired message.
    val key = when {
        response?.errorCode == ServerApi.ExchangeOutcome.AUTH_CODE_REQUIRED ->
            R.string.ai_auth_code_required
        response?.errorCode == ServerApi.ExchangeOutcome.AUTH_CODE_INVALID ->
            R.string.ai_auth_code_invalid
        response?.errorCode == ServerApi.ExchangeOutcome.AUTH_CODE_EXPIRED ->
            R.string.ai_auth_code_expired
        response?.errorCode == ServerApi.ExchangeOutcome.AUTH_CODE_USED ->
            R.string.ai_auth_code_used
        // The handoff names its own reason (default / codex) via the TTL_PATTERN label.
        response?.ttl != null -> AuthCodeTtl.resId(response.ttl)
        failed -> R.string.ai_error_transient
        response?.errorCode == ServerApi.ExchangeOutcome.DPOP_REQUIRED ->
            R.string.ai_auth_code_bind_required
        response?.error != null -> R.string.ai_error_load
        // Reached when a response exists but has no recognised code, no ttl and no error field.
        response != null -> R.string.ai_error_contract
        else -> return
    }
    // The listed keys describe states the user can act on and use the secondary colour. Any other
    // key, such as ai_error_load, ai_error_contract or a TTL key outside the list, uses danger.
    val color = if (
        key == R.string.ai_auth_code_required ||
        key == R.string.ai_auth_code_invalid ||
        key == R.string.ai_auth_code_expired ||
        key == R.string.ai_auth_code_used ||
        key == R.string.ai_auth_code_bind_required ||
        key == R.string.ai_error_transient
    ) Tokens.Colors.textSecondary else Tokens.Colors.danger
    // The spacer is drawn only when a message follows, because the else branch returns before
    // reaching it.
    Spacer(Modifier.height(Tokens.Spacing.sm))
    Text(
        stringResource(key),
        style = TextStyle(fontSize = Tokens.FontSize.caption, color = color),
    )
}

@Composable
private fun TextAction(
    title: String,
    color: Color,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Disabled actions keep their hue at reduced opacity.
    val textColor = if (enabled) color else color.copy(alpha = 0.4f)
    // Modifier order matters here. The minimum height keeps the tap target size, and clipping
    // before clickable bounds the ripple to the rounded shape. Padding applied after clickable
    // lies inside the clickable area, so the padded region also responds to taps.
    Text(
        title,
        modifier = modifier
            .heightIn(min = Tokens.Size.tapTarget)
            .clip(RoundedCornerShape(Tokens.Radius.sm))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.md),
        color = textColor,
        fontSize = Tokens.FontSize.label,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Places plain text on the system clipboard. When sensitive is true, it flags the clip for the
 * system UI where supported and schedules its removal.
 */
private fun copyText(context: Context, value: String, sensitive: Boolean) {
    // Without a clipboard service the copy is silently skipped.
    val clipboard = context.getSystemService(ClipboardManager::class.java) ?: return
    val clip = ClipData.newPlainText(null, value)
    // The flag is only attached on API 33 and later. On older versions the clip is set unflagged
    // but is still cleared by the delayed task below.
    if (sensitive && Build.VERSION.SDK_INT >= 33) {
        clip.description.extras = PersistableBundle().apply {
            // This literal is the value of ClipDescription.EXTRA_IS_SENSITIVE, which tells the
            // system not to preview the content.
            putBoolean("android.content.extra.IS_SENSITIVE", true)
        }
    }
    clipboard.setPrimaryClip(clip)
    if (sensitive) {
        // Clear a sensitive value after three minutes, unless something else was copied meanwhile.
        Handler(Looper.getMainLooper()).postDelayed({
            // Any exception while reading the clip yields null, which leaves the clipboard
            // untouched.
            val current = runCatching {
                clipboard.primaryClip?.getItemAt(0)?.text?.toString()
            }.getOrNull()
            // The check compares the clip text only. Copying something else at the 60 s mark keeps
            // it from being cleared at 180 s, but copying the identical text again still gets
            // cleared on the first timer.
            if (current == value) {
                clipboard.clearPrimaryClip()
            }
        }, 180_000L)
    }
}

@Composable
private fun ConnectionRow(
    connection: ServerApi.Connection,
    busy: Boolean,
    onDisconnect: () -> Unit,
) {
    // The device's current locale and time zone are passed to the shared formatter, so the text
    // follows system settings.
    val locale = Locale.getDefault().toLanguageTag()
    // Timestamps are in milliseconds, and a connection that was never used shows its creation time
    // instead.
    val usedMs = connection.lastUsed ?: connection.created
    // formatDate takes seconds for both values. For example, usedMs 90_500 becomes 90, and a UTC+2
    // offset of 7_200_000 ms becomes 7200. The offset is taken at usedMs, so daylight saving at
    // that instant applies.
    val dateText = formatDate(
        usedMs / 1000L,
        TimeZone.getDefault().getOffset(usedMs) / 1000,
        locale,
    )

    // Only start padding is set, because the trailing TextAction supplies its own horizontal
    // padding on the right.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.tapTarget)
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .background(Tokens.Colors.surface)
            .padding(start = Tokens.Spacing.md),
    ) {
        Icon(
            McutIcons.sparkles,
            contentDescription = null,
            modifier = Modifier.size(Tokens.Size.icon),
            tint = Tokens.Colors.accent,
        )

        // weight(1f) gives this column the leftover width, so a long label ellipsizes instead of
        // pushing the disconnect action out of the row.
        Column(
            Modifier
                .weight(1f)
                .padding(vertical = Tokens.Spacing.xs),
        ) {
            Text(
                connection.label,
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.body,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                dateText,
                color = Tokens.Colors.textMuted,
                fontSize = Tokens.FontSize.caption,
                maxLines = 1,
            )
        }

        // The spinner appears next to the disconnect action, which is disabled for as long as busy
        // is true.
        if (busy) {
            Spinner()
        }

        TextAction(
            title = stringResource(R.string.ai_disconnect),
            color = Tokens.Colors.danger,
            modifier = Modifier.testTag("ai.disconnect"),
            enabled = !busy,
            onClick = onDisconnect,
        )
    }
}

@Composable
private fun Spinner() {
    // A small, thin spinner sized to sit inline with caption text.
    CircularProgressIndicator(
        strokeWidth = 2.dp,
        modifier = Modifier.size(16.dp),
        color = Tokens.Colors.textMuted,
    )
}

/**
 * Resolve a WebAuthn error to a user-visible string. The cancel discriminator
 * lets the caller stay silent on a user-dismissed prompt
 * ([ServerApi.PasskeyFailure.Cancelled]).
 */
@Composable
private fun failureMessage(failure: ServerApi.PasskeyFailure): String = when (failure) {
    // Both cancellation variants map to ai_error_conflict, and every other failure maps to
    // ai_error_load, so this always returns a non-empty message.
    ServerApi.PasskeyFailure.UserCancelled,
    is ServerApi.PasskeyFailure.Cancelled,
    -> stringResource(R.string.ai_error_conflict)
    else -> stringResource(R.string.ai_error_load)
}
