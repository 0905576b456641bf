/*
 * Renders the overflow dropdown for a project card with rename, duplicate, optional template and
 * delete entries. Each entry calls onDismiss before its own callback, so the menu closes before
 * the action runs. When aiProject is true, the rename, duplicate and delete entries get the
 * "ai.card." strings instead of the "draft." ones, while the template entry keeps "template.use"
 * either way.
 */
package app.mcut.home

import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.mcut.R
import app.mcut.generated.McutIcons
import app.mcut.generated.Tokens
import app.mcut.ui.destructive

/** ⋯ de projetos: Renomear, Duplicar, Usar modelo (opcional), Excluir. */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
internal fun ProjectMenu(
    expanded: Boolean, onDismiss: () -> Unit, onRename: () -> Unit, onDuplicate: () -> Unit,
    onTemplate: (() -> Unit)?, onDelete: () -> Unit, aiProject: Boolean = false,
) {
    // testTagsAsResourceId exposes the test tags inside this menu as resource IDs, so UI
    // automation tools can find the entries.
    DropdownMenu(
        expanded, onDismissRequest = onDismiss,
        modifier = Modifier
            .semantics { testTagsAsResourceId = true },
        containerColor = Tokens.Colors.surfaceRaised,
    ) {
        MenuItem(R.string.draft_rename, McutIcons.pencil, Tokens.Colors.textPrimary,
            if (aiProject) "ai.card.rename" else "draft.rename") {
            onDismiss(); onRename() }
        MenuItem(R.string.draft_duplicate, McutIcons.duplicate, Tokens.Colors.textPrimary,
            if (aiProject) "ai.card.duplicate" else "draft.duplicate") { onDismiss(); onDuplicate() }
        // The template entry exists only when onTemplate is non-null, so passing null hides it
        // entirely.
        onTemplate?.let {
            MenuItem(R.string.template_use, McutIcons.sparkles, Tokens.Colors.textPrimary, "template.use") {
                onDismiss(); it() }
        }
        // Delete is drawn in the destructive color and always comes last.
        MenuItem(R.string.draft_delete, McutIcons.trash, destructive,
            if (aiProject) "ai.card.delete" else "draft.delete") { onDismiss(); onDelete() }
    }
}
