/*
 * Builds the screen shown when a project cannot be opened: a back bar on top and a centred card
 * with the message and a close button, where the back bar and the button both receive the one
 * onClose callback.
 */
package app.mcut.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import app.mcut.R
import app.mcut.editor.SheetButton
import app.mcut.generated.Tokens

/** Full-screen message that the project can't be opened, with a back bar and a close button. */
@Composable
internal fun CantOpen(onClose: () -> Unit) {
    // The safe-drawing insets keep content clear of system bars and cutouts; the padding is md on
    // the sides and sm on top and bottom.
    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(Tokens.Spacing.md, vertical = Tokens.Spacing.sm),
    ) {
        // Gets the same onClose as the card's button, so going back and pressing close lead to one
        // callback.
        BackBar(onClose)
        // weight(1f) takes all height left under the back bar, so the card is centred in that
        // space, not in the full screen.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // The background comes before the padding in the chain, so the lg padding lies inside
            // the rounded, raised-surface card; children sit md apart and centred.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        Tokens.Colors.surfaceRaised,
                        RoundedCornerShape(Tokens.Radius.xl),
                    )
                    .padding(Tokens.Spacing.lg),
                verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The test tag lets UI tests find the message.
                Text(
                    stringResource(R.string.ai_project_cant_open),
                    color = Tokens.Colors.textPrimary,
                    fontSize = Tokens.FontSize.title,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        // Announced politely by accessibility services when it appears
                        .semantics { liveRegion = LiveRegionMode.Polite }
                        .testTag("aiProject.cantOpen"),
                )
                // Stretched to the card's width.
                SheetButton(
                    stringResource(R.string.common_close),
                    onClose,
                    Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
