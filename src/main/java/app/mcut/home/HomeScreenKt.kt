/*
 * Each value is a composable lambda created once with the object, so every caller reuses the same
 * instance, and each one renders a single Text read from a string resource.
 */
package app.mcut.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.mcut.R
import app.mcut.ui.destructive

// Fixed labels for the home screen's rename and delete draft dialogs.
internal object HomeDialogLabels {
    val renameCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    /**
     * Same content as renameCancelLabel but kept as its own value.
     */
    val deleteCancelLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    /**
     * Unlike the others this lambda has no RowScope receiver, so it suits a plain composable slot
     * rather than a row slot.
     */
    val renameTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.draft_rename))
    }

    val saveLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_save))
    }

    /**
     * Only this label sets a color, using destructive; the others keep Text's default.
     */
    val deleteLabel: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.draft_delete), color = destructive)
    }
}
