package app.mcut.editor

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.mcut.R
import app.mcut.generated.A11yIds
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.generated.ToolId
import app.mcut.ui.Dock
import app.mcut.ui.ToolButton

@Composable
internal fun EditorDock(model: EditorModel, modifier: Modifier) {
    Dock(
        modifier = modifier.padding(horizontal = Tokens.Spacing.md, vertical = Tokens.Spacing.sm)
            .testTag("editor.toolbar"), scrollKey = model.tools,
    ) {
        // Select tool, hidden in multi-select.
        if (!model.multiSelect) {
            ToolButton(
                McutIcons.select,
                stringResource(R.string.editor_select),
                enabled = true,
                onClick = model::startMultiSelect,
                modifier = Modifier.testTag("editor.select"),
                minWidth = OWN_BUTTON_WIDTH,
            )
        }
        // AI assistant, shown only when nothing is selected and an assistant
        // kind is available.
        if (!model.multiSelect && model.selectedClip == null && model.assistantKind != null) {
            // Unlike select and search, this button keeps the default width.
            ToolButton(
                McutIcons.sparkles,
                stringResource(R.string.ai_assistant),
                enabled = true,
                onClick = model::openAssistant,
                modifier = Modifier.testTag("tool.ai.assistant"),
            )
        }
        // Dock tools sit between the select and assistant buttons and the search button.
        model.dock.forEach { DockTool(model, it) }
        // The tool search, hidden in multi-select mode.
        if (!model.multiSelect) {
            ToolButton(
                McutIcons.search,
                stringResource(R.string.tools_search),
                enabled = true,
                onClick = model::openSearch,
                modifier = Modifier.testTag("tools.search"),
                minWidth = OWN_BUTTON_WIDTH,
            )
        }
    }
}

/** A dock tool plus its favorites menu, opened by long-press. */
@Composable
private fun DockTool(model: EditorModel, entry: DockEntry) {
    val tool = entry.tool
    val menuState = remember { mutableStateOf(false) }
    var menuOpen by menuState
    // This label becomes the button's content description and is also handed to the menu, so both
    // flip together when the favorite state changes.
    val favLabel = stringResource(
        if (model.isFavorite(tool)) R.string.tools_unfavorite else R.string.tools_favorite,
    )
    // The selected clip, offered to the menu only while the split tool's menu
    // is open on the main video.
    val mainVideoId =
        model.selectedClip?.takeIf { tool == ToolId.Split && menuOpen && isMainVideo(model, it) }
    Box {
        // stringForKey is called on a Context, so it is read here during composition.
        val context = LocalContext.current
        // The button stays enabled even when the entry is not, so a tap still reaches model.use
        // while the hint explains the state.
        ToolButton(
            tool.icon,
            stringResource(tool.titleRes),
            on = entry.on,
            enabled = true,
            why = entry.enabled.not().let {
                // A disabled entry gets a hint. It uses the text for its reason key, and falls
                // back to the generic edit error when there is no key or the lookup yields null.
                if (it) {
                    entry.reasonKey?.let { key -> stringForKey(context, key) }
                        ?: stringResource(R.string.error_edit)
                } else {
                    null
                }
            },
            // In multi-select there is no favorites menu, so long-press does nothing.
            onLongClick = if (model.multiSelect) null else { { menuOpen = true } },
            onLongClickLabel = favLabel,
            modifier = Modifier.testTag(A11yIds.tool(tool)),
            onClick = { model.use(tool) },
        )
        DropdownMenu(
            expanded = menuOpen,
            onDismissRequest = { menuOpen = false },
            // The menu opens in its own window; expose test tags as resource ids there too.
            modifier = Modifier.semantics { testTagsAsResourceId = true },
            containerColor = Tokens.Colors.surfaceRaised,
        ) {
            // The closing lambda lets a menu item dismiss the menu after acting.
            dockToolMenuItems(model, tool, mainVideoId, favLabel, menuState)
        }
    }
}
