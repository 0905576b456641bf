/*
 * Draws a full-width, centered, rounded tappable row for a destructive action, styled from shared
 * design tokens, with an optional trailing indicator while work runs.
 */
package app.mcut.account

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import app.mcut.generated.Tokens
import app.mcut.ui.destructive

/** Full-width destructive action: the title is dimmed while disabled, and a busy indicator follows it. */
@Composable
internal fun DestructiveButton(
    title: String,
    enabled: Boolean,
    busy: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters: the top padding comes before clip and clickable, so that gap stays
    // outside the rounded ripple and the tap area. The inner padding comes after them, so it is
    // still clickable.
    Row(
        modifier
            .padding(top = Tokens.Spacing.lg)
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.tapTarget)
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.sm),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 0.4 alpha copy keeps the same destructive hue.
        Text(
            text = title,
            color = if (enabled) destructive else destructive.copy(alpha = 0.4f),
            fontSize = Tokens.FontSize.body,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        // Busy does not block clicks; only enabled does. Callers must clear enabled to stop repeat
        // taps while busy is true.
        if (busy) Busy()
    }
}
