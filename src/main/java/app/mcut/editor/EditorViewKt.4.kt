package app.mcut.editor

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.ToolId
import app.mcut.generated.Tokens

// Dropdown menu items of the dock tool: a favourite toggle and, when a scene name exists,
// a split-at-scenes action. Each item closes the menu before acting.
@Composable
internal fun ColumnScope.dockToolMenuItems(
    model: EditorModel,
    id: ToolId,
    mainVideoId: String?,
    pinLabel: String,
    menuOpen: MutableState<Boolean>
) {
    // Always shown, whatever mainVideoId is. The caller supplies the label, since toggleFavorite
    // flips the state either way.
    DropdownMenuItem(
        text = { Text(pinLabel, color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body) },
        onClick = {
            menuOpen.value = false
            model.toggleFavorite(id)
        },
    )
    // Only offered when a scene name is known.
    if (mainVideoId != null) {
        // The tag lets UI tests find this item, so renaming it breaks lookups by that tag.
        // mainVideoId is a parameter, so its non-null check still holds inside onClick.
        DropdownMenuItem(
            text = { SceneItemText() },
            leadingIcon = { SceneItemIcon() },
            modifier = Modifier.testTag("smart.scenes"),
            onClick = {
                menuOpen.value = false
                splitAtScenes(model, mainVideoId)
            },
        )
    }
}

@Composable
private fun SceneItemText() {
    Text(stringResource(R.string.smart_scenes), color = Tokens.Colors.textPrimary, fontSize = Tokens.FontSize.body)
}

// Decorative: the item's text names the action.
@Composable
private fun SceneItemIcon() {
    Icon(McutIcons.scissors, null, Modifier.size(Tokens.Size.iconRow), tint = Tokens.Colors.textPrimary)
}
