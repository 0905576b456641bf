/*
 * Builds a scrollable developer home screen around one DevHomeModel and keeps no state of its own.
 * Each section reads values from the model, such as coreVersion, hasProject, timeline, selection,
 * zoom, stats, summary, errorMessage and the undo/redo flags, and sends taps back to its methods:
 * createDemo, apply, undo, redo and timelineChanged. The timeline, toolbar and summary appear only
 * when the model reports a project. Otherwise an empty-state message takes their place. The video
 * check, preview and AI project sections always render at the bottom, and test tags are exposed as
 * resource ids so UI tests can find elements by tag.
 */
package app.mcut

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import app.mcut.generated.A11yIds
import app.mcut.generated.Tokens
import app.mcut.generated.ToolId
import app.mcut.ui.Dock
import app.mcut.ui.ToolButton
import app.mcut.ui.Wordmark

/**
 * Developer sandbox screen. Composition-only: all project state and actions live in [DevHomeModel].
 */
@Composable
fun DevHomeScreen() {
    // remember keeps the same model instance across recompositions of this call. A new one is
    // created whenever DevHomeScreen enters composition again, because remember, unlike
    // rememberSaveable, does not survive activity recreation.
    val model = remember { DevHomeModel() }
    // The title is resolved here in composable scope because stringResource cannot be called
    // inside the non-composable clickable lambda below. The lambda captures this already-localized
    // string and passes it to createDemo.
    val projectTitle = stringResource(R.string.home_demo_title)
    // Modifier order matters here. The top and horizontal insets sit outside verticalScroll, so
    // the scrolling viewport itself stays clear of the status bar and side cutouts. The bottom
    // inset sits inside the scroll, so it becomes trailing space in the content and the last item
    // can scroll above the navigation bar. testTagsAsResourceId on this root applies to every tag
    // in the subtree.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Tokens.Colors.background)
            .semantics { testTagsAsResourceId = true }
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
            .verticalScroll(rememberScrollState())
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
            .padding(horizontal = Tokens.Spacing.lg, vertical = Tokens.Spacing.md),
        verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.lg),
    ) {
        Header(coreVersion = model.coreVersion)
        Text(
            text = stringResource(R.string.home_subtitle),
            color = Tokens.Colors.textMuted,
            fontSize = Tokens.FontSize.body,
        )

        // Creates a demo project named after the localized demo title.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Tokens.Size.rowMinHeight)
                .background(Tokens.Colors.accent, CircleShape)
                .clickable { model.createDemo(projectTitle) }
                .testTag("home.demoButton"),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = stringResource(R.string.home_demo_button),
                color = Tokens.Colors.onAccent,
                fontSize = Tokens.FontSize.title,
                fontWeight = FontWeight.Bold,
            )
        }

        // Even when hasProject is true, TimelineSection still skips its canvas if the model's
        // timeline is null.
        if (model.hasProject) {
            TimelineSection(model)
            Toolbar(model)
            Summary(model.summary)
        } else {
            Text(
                text = stringResource(R.string.editor_empty),
                color = Tokens.Colors.textSecondary,
                fontSize = Tokens.FontSize.body,
            )
        }

        // The error line depends only on errorMessage being non-null, so it can appear with or
        // without a project.
        model.errorMessage?.let { error ->
            Text(
                text = error,
                color = Tokens.Colors.trackOverlay,
                fontSize = Tokens.FontSize.label,
            )
        }

        // Each of the three trailing sections gets md top padding on top of the column's lg
        // spacing, which widens the gap before each one.
        Box(modifier = Modifier.padding(top = Tokens.Spacing.md), contentAlignment = Alignment.TopStart) {
            VideoCheckSection()
        }
        Box(modifier = Modifier.padding(top = Tokens.Spacing.md), contentAlignment = Alignment.TopStart) {
            PreviewSection()
        }
        Box(modifier = Modifier.padding(top = Tokens.Spacing.md), contentAlignment = Alignment.TopStart) {
            AiProjectSection()
        }
    }
}

@Composable
private fun Header(coreVersion: String) {
    // The weighted spacer takes all leftover row width, which pushes the version label to the end
    // edge while the wordmark stays at the start.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Wordmark()
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.home_core_version, coreVersion),
            modifier = Modifier.testTag("home.coreVersion"),
            color = Tokens.Colors.textMuted,
            fontSize = Tokens.FontSize.caption,
            fontFamily = FontFamily.Monospace,
        )
    }
}

@Composable
private fun TimelineSection(model: DevHomeModel) {
    // Four rows are stacked from top to bottom: title with playhead, the optional canvas,
    // selection with zoom, and the optional stats line.
    Column(verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(R.string.editor_timeline),
                color = Tokens.Colors.textPrimary,
                fontSize = Tokens.FontSize.title,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = stringResource(R.string.editor_playhead, model.playheadLabel),
                modifier = Modifier.testTag("editor.playhead"),
                color = Tokens.Colors.textSecondary,
                fontSize = Tokens.FontSize.label,
                fontFamily = FontFamily.Monospace,
            )
        }
        // The canvas receives the model's revision together with a bound reference to
        // timelineChanged as its onFrame callback. Its height is the model's timelineHeight read
        // as a dp count, so a value of 120 gives 120.dp.
        model.timeline?.let { currentTimeline ->
            TimelineCanvas(
                timeline = currentTimeline,
                revision = model.revision,
                onFrame = model::timelineChanged,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(model.timelineHeight.dp)
                    .testTag("editor.timeline"),
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Copying the property into a local lets the null check below smart-cast it, and it
            // reads the property only once per composition.
            val selectedClip = model.selectedClip
            Text(
                text = if (selectedClip != null) {
                    stringResource(R.string.editor_selection, selectedClip)
                } else {
                    stringResource(R.string.editor_no_selection)
                },
                modifier = Modifier.testTag("editor.selection"),
                color = Tokens.Colors.textSecondary,
                fontSize = Tokens.FontSize.label,
            )
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = stringResource(R.string.editor_zoom, model.zoomLabel),
                modifier = Modifier.testTag("editor.zoom"),
                color = Tokens.Colors.textMuted,
                fontSize = Tokens.FontSize.label,
                fontFamily = FontFamily.Monospace,
            )
        }
        // statsValues is destructured into its first three components. They fill the format
        // arguments of editor_timeline_stats in that order, and the line is omitted entirely when
        // statsValues is null.
        model.statsValues?.let { (firstStat, secondStat, thirdStat) ->
            Text(
                text = stringResource(
                    R.string.editor_timeline_stats,
                    firstStat,
                    secondStat,
                    thirdStat,
                ),
                modifier = Modifier.testTag("editor.timelineStats"),
                color = Tokens.Colors.textMuted,
                fontSize = Tokens.FontSize.caption,
                fontFamily = FontFamily.Monospace,
            )
        }
    }
}

@Composable
private fun Toolbar(model: DevHomeModel) {
    // The trailing slot holds undo and redo. The main slot holds the tool buttons, which are
    // always enabled, unlike undo and redo. The buttons follow ToolId declaration order, each
    // click calls model.apply with that tool, and each button's test tag comes from A11yIds.tool.
    Dock(
        modifier = Modifier.testTag("editor.toolbar"),
        trailing = {
            // Undo/Redo are enabled only while the model reports something to undo/redo.
            ToolButton(
                icon = "undo",
                title = stringResource(R.string.editor_undo),
                enabled = model.canUndo,
                onClick = model::undo,
                modifier = Modifier.testTag("editor.undo"),
            )
            ToolButton(
                icon = "redo",
                title = stringResource(R.string.editor_redo),
                enabled = model.canRedo,
                onClick = model::redo,
                modifier = Modifier.testTag("editor.redo"),
            )
        },
    ) {
        // Only tools that declare a toolbar placement.
        ToolId.entries.filter { it.toolbar != null }.forEach { tool ->
            ToolButton(
                icon = tool.icon,
                title = stringResource(tool.titleRes),
                enabled = true,
                onClick = { model.apply(tool) },
                modifier = Modifier.testTag(A11yIds.tool(tool)),
            )
        }
    }
}

@Composable
private fun Summary(summary: String) {
    // Shows a heading above the model's summary text, which is rendered verbatim in monospace.
    Column(verticalArrangement = Arrangement.spacedBy(Tokens.Spacing.sm)) {
        Text(
            text = stringResource(R.string.editor_summary),
            color = Tokens.Colors.textPrimary,
            fontSize = Tokens.FontSize.title,
            fontWeight = FontWeight.SemiBold,
        )
        // background comes before padding, so the rounded surface covers the padded area and the
        // text sits md inside its edges. Swapping the order would shrink the colored box to the
        // bare text.
        Text(
            text = summary,
            modifier = Modifier
                .fillMaxWidth()
                .background(Tokens.Colors.surface, RoundedCornerShape(Tokens.Radius.md))
                .padding(Tokens.Spacing.md)
                .testTag("editor.summary"),
            color = Tokens.Colors.textSecondary,
            fontSize = Tokens.FontSize.caption,
            fontFamily = FontFamily.Monospace,
        )
    }
}
