/*
 * Renders the review screen for a project an AI has edited. It shows a header with the project
 * name and the credited client, a preview, play/pause with a timecode readout, the list of AI-made
 * history steps, and Edit and Export buttons. History is read from EditorModel, reversed and
 * filtered to AI actors, while each entry keeps its position in the full reversed list. Tapping a
 * step stores an undo count in local state, which opens a confirm dialog. Confirming passes that
 * count to undoSteps through model.edit, and navigation is left to the three callbacks.
 */
package app.mcut.ai

import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import app.mcut.R
import app.mcut.SyncRecord
import app.mcut.editor.EditorModel
import app.mcut.editor.SheetButton
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.IconButton
import app.mcut.ui.PrimaryButton
import uniffi.mcut_ffi.formatTimecode
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Reads all of its display state from model on each recomposition. A non-null record supplies the
 * credited client name, and onBack, onEdit and onExport are invoked only from their buttons.
 */
@Composable
internal fun Content(
    model: EditorModel,
    record: SyncRecord?,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onExport: () -> Unit,
) {
    val context = LocalContext.current
    // The default locale's language tag, passed to formatTimecode for both the playhead and the
    // duration.
    val locale = Locale.getDefault().toLanguageTag()
    // Keyed on model.revision, so the history is read again only when the revision changes. The
    // undo count below treats index 0 of this reversed list as the step a single undo removes.
    val steps = remember(model.revision) { model.historyItems().asReversed() }
    // Steps made by an AI carry an "ai:" actor prefix.
    val aiSteps = remember(steps) {
        // withIndex runs before filter, so each kept entry holds its index in the full reversed
        // list, not its place among AI steps. Any non-AI steps lying between AI steps still count
        // toward an undo.
        steps.withIndex().filter { e -> e.value.actor.startsWith("ai:") }
    }
    // A client name from the sync record wins. Otherwise the last ai:mcp: step in aiSteps order
    // supplies it, so actor "ai:mcp:x" gives "x". With neither, client is null and the credit line
    // is left out.
    val client = record?.client
        ?: aiSteps.lastOrNull { e -> e.value.actor.startsWith("ai:mcp:") }
            ?.value?.actor?.removePrefix("ai:mcp:")
    Column(
        Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.md),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The third argument is the click handler. scaleX of -1 flips the icon horizontally
            // when the layout runs right to left.
            IconButton(
                McutIcons.back, stringResource(R.string.common_back), onBack,
                // Mirror LTR-shaped back icons in RTL.
                Modifier.testTag("settings.back")
                    .graphicsLayer(
                        scaleX = if (LocalLayoutDirection.current == LayoutDirection.Ltr) 1f else -1f,
                    ),
            )
            // weight(1f) gives the title column the width left after the back button, so a long
            // name is cut to one ellipsized line instead of widening the row.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                Text(
                    model.name,
                    color = Tokens.Colors.textPrimary,
                    fontSize = Tokens.FontSize.body,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                if (client != null) {
                    Text(
                        stringResource(R.string.ai_by, client),
                        color = Tokens.Colors.accent,
                        fontSize = Tokens.FontSize.caption,
                        maxLines = 1,
                    )
                }
            }
        }

        // Takes all the vertical space the other rows leave. The inner box keeps model.aspectRatio
        // inside it and is centred.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                Modifier
                    .aspectRatio(model.aspectRatio)
                    .clip(RoundedCornerShape(Tokens.Radius.md))
                    .background(Tokens.Colors.surface)
                    .semantics { contentDescription = model.name }
                    .testTag("editor.preview"),
            ) {
                // The preview image is stretched to the canvas size, rounded to whole pixels.
                // While model.preview is null, nothing is drawn and the surface colour shows.
                Canvas(Modifier.fillMaxSize()) {
                    model.preview?.let {
                        drawImage(
                            image = it,
                            dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()),
                        )
                    }
                }
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon and its spoken label both follow model.isPlaying, so they switch together
            // when togglePlay changes it.
            IconButton(
                if (model.isPlaying) McutIcons.pause else McutIcons.play,
                stringResource(
                    if (model.isPlaying) R.string.editor_pause else R.string.editor_play,
                ),
                model::togglePlay,
                Modifier.testTag("editor.playPause"),
            )
            // Shows the playhead over the duration. Monospace keeps the digits from shifting width
            // as time runs, and forced LTR keeps the two timecodes in order in RTL locales.
            Text(
                stringResource(
                    R.string.editor_time,
                    formatTimecode(model.playhead, locale),
                    formatTimecode(model.duration, locale),
                ),
                Modifier.testTag("editor.time"),
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.label,
                fontFamily = FontFamily.Monospace,
                style = LocalTextStyle.current.merge(
                    TextStyle(
                        textDirection = TextDirection.Ltr,
                    ),
                ),
            )
        }

        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.ai_what_it_did),
                Modifier.weight(1f),
                color = Tokens.Colors.textMuted,
                fontSize = Tokens.FontSize.label,
                fontWeight = FontWeight.SemiBold,
            )
            // Redo is offered only while model.canRedo is true. The minimum height and padding
            // give this text link a full tap target.
            if (model.canRedo) {
                val redoLabel = stringResource(R.string.editor_redo)
                Text(
                    redoLabel,
                    Modifier
                        .heightIn(min = Tokens.Size.tapTarget)
                        .clip(RoundedCornerShape(Tokens.Radius.sm))
                        .clickable(role = Role.Button, onClick = model::redo)
                        .padding(horizontal = Tokens.Spacing.sm, vertical = Tokens.Spacing.md)
                        .testTag("editor.redo"),
                    color = Tokens.Colors.accent,
                    fontSize = Tokens.FontSize.label,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        // Per-step undo: tapping a step asks to undo every step back to and including it.
        var pendingUndo by remember { mutableStateOf<Int?>(null) }
        // Remembered per model, so the lambda is rebuilt only when the model instance changes. n
        // is always at least 1 here and is converted to UInt for undoSteps.
        val undoSteps = remember(model) { { n: Int -> model.edit { it.undoSteps(n.toUInt()) } } }
        // Cap the step list height so the action buttons stay visible; the list scrolls.
        val stepsScroll = rememberScrollState()
        Column(
            Modifier
                .fillMaxWidth()
                .heightIn(max = Tokens.Size.stepsMaxHeight)
                .verticalScroll(stepsScroll),
            verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.xs),
        ) {
            // Tapping the step at reversed index i asks to undo i + 1 steps. For example, index 2
            // covers the two entries before it in the list plus itself, so pendingUndo becomes 3.
            aiSteps.forEach { (i, item) ->
                StepRow(context, item) { pendingUndo = i + 1 }
            }
        }
        // The dialog exists only while pendingUndo holds a count. Confirm applies the undo and
        // then clears the count; Cancel or dismissing clears it without editing.
        pendingUndo?.let { n ->
            AlertDialog(
                onDismissRequest = { pendingUndo = null },
                // AlertDialog is hosted in its own window, so the dialog's
                // test tags must be exposed as resource ids there too.
                modifier = Modifier.semantics { testTagsAsResourceId = true },
                confirmButton = {
                    TextButton(
                        onClick = { undoSteps(n); pendingUndo = null },
                        modifier = Modifier.testTag("ai.undoConfirm"),
                    ) { Text(stringResource(R.string.editor_undo)) }
                },
                dismissButton = {
                    TextButton(onClick = { pendingUndo = null }) {
                        Text(stringResource(R.string.common_cancel))
                    }
                },
                title = { Text(stringResource(R.string.ai_undo_from_here_title)) },
                text = { Text(stringResource(R.string.ai_undo_from_here_note, n.toString())) },
            )
        }

        // Edit (secondary) and Export (primary).
        Row(
            horizontalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons take weight(1f), so they split the row evenly. Only the export button
            // is given Tokens.Size.controlLg as its minimum height.
            SheetButton(
                stringResource(R.string.ai_edit),
                onEdit,
                Modifier.weight(1f).testTag("ai.edit"),
            )
            PrimaryButton(
                stringResource(R.string.ai_export),
                onExport,
                Modifier.weight(1f).testTag("ai.export"),
                minHeight = Tokens.Size.controlLg,
            )
        }
    }
}
