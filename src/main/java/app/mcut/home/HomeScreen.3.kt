/*
 * Renders two home-screen section headers in Compose: a drafts title, and an AI projects section
 * that lays the given drafts out as a horizontally scrollable row of cards sized so three fill the
 * visible width. Each card's actions are forwarded to the caller's callbacks, with open receiving
 * only the draft id and rename, duplicate and delete receiving the whole draft.
 */
package app.mcut.home

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import app.mcut.Draft
import app.mcut.R
import app.mcut.generated.Tokens

@Composable
internal fun DraftsTitle() {
    Text(
        text = stringResource(R.string.home_drafts),
        color = Tokens.Colors.textPrimary,
        fontSize = Tokens.FontSize.title,
        fontWeight = FontWeight.SemiBold,
    )
}

@Composable
internal fun AiProjects(
    projects: List<Draft>,
    onOpen: (String) -> Unit,
    onRename: (Draft) -> Unit,
    onDuplicate: (Draft) -> Unit,
    onDelete: (Draft) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
        modifier = Modifier.testTag("home.aiProjects"),
    ) {
        Text(
            text = stringResource(R.string.home_ai_projects),
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.title,
            fontWeight = FontWeight.SemiBold,
        )
        // BoxWithConstraints supplies maxWidth; if it were 360dp with a spacing token of 8dp, each
        // card would be (360 - 16) / 3 ≈ 114.7dp wide.
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Three cards fit across the available width, separated by two gaps.
            val cardWidth: Dp = (maxWidth - Tokens.Spacing.sm * 2f) / 3f
            // With more than three projects the row scrolls sideways; with fewer, space is left at
            // the end, and an empty list still shows the header.
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Each callback lambda captures its own project, so a card always reports the
                // draft it displays.
                projects.forEach { project ->
                    AiCard(
                        draft = project,
                        modifier = Modifier.width(cardWidth),
                        onOpen = { onOpen(project.id) },
                        onRename = { onRename(project) },
                        onDuplicate = { onDuplicate(project) },
                        onDelete = { onDelete(project) },
                    )
                }
            }
        }
    }
}
