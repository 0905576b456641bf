/*
 * Draws a loading screen and the back bar it reuses at the top. Loading stacks that bar above a
 * centred spinner and label, so the user can still go back while waiting. Both functions pass the
 * same onBack callback through unchanged to the icon button.
 */
package app.mcut.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.LayoutDirection
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton

@Composable
internal fun BackBar(onBack: () -> Unit) {
    // heightIn sets only a minimum, so the bar is at least the top bar size tall but can grow if
    // its content needs more.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Tokens.Size.topBar),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The -1 scale flips the icon about the layer's centre, so the button keeps its place and
        // size in the row.
        IconButton(
            icon = McutIcons.back,
            label = stringResource(R.string.common_back),
            onClick = onBack,
            // Mirror the back arrow for right-to-left layouts.
            modifier = Modifier
                .testTag("settings.back")
                .graphicsLayer(
                    scaleX = if (LocalLayoutDirection.current ==
                        LayoutDirection.Ltr
                    )
                        1f
                    else
                        -1f
                ),
        )
    }
}

@Composable
internal fun Loading(onBack: () -> Unit) {
    // Insets padding comes before the spacing padding, so the spacing is added inside the safe
    // area and the back button stays clear of system bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BackBar(onBack = onBack)
        // weight(1f) gives this column all the height left below BackBar, so the content is
        // centred in that space rather than in the whole screen, with md spacing between items.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .semantics(mergeDescendants = true) {}
                .testTag("aiProject.loading"),
            verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(Tokens.Size.iconXl),
                color = Tokens.Colors.accent,
            )
            Text(
                text = stringResource(R.string.common_loading),
                color = Tokens.Colors.textSecondary,
                fontSize = Tokens.FontSize.body,
            )
        }
    }
}
