/*
 * Lays out a full-screen modal layer: a scrim that swallows taps and keeps clear of system bars
 * and cutouts, with the caller's content in a rounded, raised column anchored at its bottom.
 */
package app.mcut.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import app.mcut.generated.Tokens

/**
 * A raised card at the bottom of the screen, over a scrim that keeps taps from what lies beneath.
 */
@Composable
fun BottomCard(content: @Composable ColumnScope.() -> Unit) {
    // The background comes before the insets and padding, so the scrim still covers the whole
    // screen while the card is kept clear of the bars. detectTapGestures with an empty handler
    // consumes taps on the scrim, so nothing beneath it reacts.
    Box(
        Modifier
            .fillMaxSize()
            .background(Tokens.Colors.scrim)
            .pointerInput(Unit) { detectTapGestures { } }
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(Tokens.Spacing.md),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The card fills the width left inside the outer padding and spaces the caller's children
        // evenly by the medium step.
        Column(
            Modifier
                .fillMaxWidth()
                .background(Tokens.Colors.surfaceRaised, RoundedCornerShape(Tokens.Radius.xl))
                .padding(Tokens.Spacing.lg),
            verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md),
            content = content,
        )
    }
}
