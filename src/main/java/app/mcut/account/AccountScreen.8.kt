/*
 * Three small composables share the Tokens theme values for spacing, colors, font sizes and sizes:
 * a rounded warning banner row, a muted caption and a compact spinner. The banner lays out its
 * text first, then the caller's action slot, then a close button whose click is passed straight to
 * onClose. None of them holds state, so the caller decides when each one is shown.
 */
package app.mcut.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton

/** A warning banner with optional trailing actions and a close button. */
@Composable
internal fun BannerBox(
    text: String,
    closeTag: String?,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    actions: @Composable () -> Unit = {},
) {
    // The clip comes before the background, so the fill takes the rounded shape. Padding is only
    // on the start side, so the close button sits against the end edge.
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(Tokens.Radius.md))
            .background(Tokens.Colors.surface)
            // Announce banners politely when they appear.
            .semantics { liveRegion = LiveRegionMode.Polite }
            .padding(start = Tokens.Spacing.md),
        horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A Row measures weighted children after the unweighted ones, so the text gets only the
        // width left over by the actions and the close button.
        Text(
            text,
            modifier = Modifier.weight(1f).padding(vertical = Tokens.Spacing.sm),
            color = Tokens.Colors.warning,
            fontSize = Tokens.FontSize.label,
        )
        // Optional trailing actions (e.g. an overflow menu) render before the
        // close button so the close stays the rightmost affordance.
        actions()
        // When closeTag is null, the button gets no test tag; its accessible label comes from the
        // common close string.
        IconButton(
            icon = McutIcons.close,
            label = stringResource(R.string.common_close),
            onClick = onClose,
            modifier = if (closeTag != null) Modifier.testTag(closeTag) else Modifier,
            tint = Tokens.Colors.textSecondary,
        )
    }
}

/** Small muted caption under a control. */
@Composable
internal fun Note(
    text: String,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first in the chain, so the horizontal padding is applied inside
    // it.
    Text(
        text,
        modifier = modifier.padding(horizontal = Tokens.Spacing.xs),
        color = Tokens.Colors.textMuted,
        fontSize = Tokens.FontSize.label,
    )
}

/**
 * The spinner is indeterminate because no progress value is passed, and it is sized to the icon
 * token so it can stand in place of an icon.
 */
@Composable
internal fun Busy(modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier.size(Tokens.Size.icon), color = Tokens.Colors.accent)
}
