package app.mcut.ai

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import app.mcut.generated.Tokens

/**
 * One shared lambda instance; size and colour come from the design tokens.
 */
private val progressIndicator = @Composable {
    CircularProgressIndicator(
        modifier = Modifier.size(Tokens.Size.icon),
        color = Tokens.Colors.accent,
    )
}
