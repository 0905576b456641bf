package app.mcut.home

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.mcut.Draft
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.DurationPill

/** Grid card for an AI project; a long press opens its project menu. */
@Composable
internal fun AiCard(
    draft: Draft,
    modifier: Modifier,
    onOpen: () -> Unit,
    onRename: () -> Unit,
    onDuplicate: () -> Unit,
    onDelete: () -> Unit,
) {
    // Each card keeps its own menu state. A long press opens the menu, and the dismiss callback
    // closes it.
    var menuOpen by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            .combinedClickable(
                role = Role.Button,
                onLongClick = { menuOpen = true },
                onClick = onOpen,
            )
            .testTag("ai.card"),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.75f)
                .clip(RoundedCornerShape(Tokens.Radius.md))
                .background(Tokens.Colors.surface),
        ) {
            Cover(draft)
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(Tokens.Spacing.xs)
                    .background(Tokens.Colors.accent, CircleShape)
                    .padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.xs / 2f),
                horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    McutIcons.sparkles,
                    contentDescription = null,
                    modifier = Modifier.size(Tokens.Size.iconSm),
                    tint = Tokens.Colors.onAccent,
                )
                val sync = draft.sync
                // The "new" badge appears only for synced drafts not yet seen. Drafts with no sync
                // info never show it.
                if (sync != null && !sync.seen) {
                    Text(
                        stringResource(R.string.home_new),
                        color = Tokens.Colors.onAccent,
                        fontSize = Tokens.FontSize.caption,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            DurationPill(draft.durationLabel, Modifier.align(Alignment.BottomStart))
        }
        Text(
            draft.info.name,
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.label,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // The sync message shows only when it is not blank, and is cut to two lines.
        draft.sync?.message?.takeIf { it.isNotBlank() }?.let { message ->
            Text(
                message,
                color = Tokens.Colors.textMuted,
                fontSize = Tokens.FontSize.caption,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
        }
        ProjectMenu(
            menuOpen,
            { menuOpen = false },
            onRename,
            onDuplicate,
            null,
            onDelete,
            true,
        )
    }
}
