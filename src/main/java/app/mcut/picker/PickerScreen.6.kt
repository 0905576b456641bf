package app.mcut.picker

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.mcut.R
import app.mcut.generated.Tokens

/** Shown when the library has no recordings. When [onRecord] is set it
 *  is offered as a record tile above the empty-state message. */
@Composable
internal fun EmptyGallery(onRecord: (() -> Unit)?) {
    // Fills the whole screen so the message centres on the full area, not on the tile.
    Box(Modifier.fillMaxSize()) {
        // A null callback leaves the message alone.
        if (onRecord != null) {
            // Record tile at the top start, a quarter wide, kept inside
            // the horizontal safe-drawing insets.
            Box(
                Modifier
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
                    .fillMaxWidth(0.25f),
            ) { RecordTile(onRecord) }
        }
        // Insets come before the spacing token, so the lg padding is added inside the safe area
        // rather than overlapping it. Being the later child, the message draws above the tile
        // wherever they overlap.
        Text(
            text = stringResource(R.string.picker_empty),
            modifier = Modifier
                .align(Alignment.Center)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal))
                .padding(Tokens.Spacing.lg)
                .testTag("picker.empty"),
            color = Tokens.Colors.textMuted,
            fontSize = Tokens.FontSize.body,
            textAlign = TextAlign.Center,
        )
    }
}
