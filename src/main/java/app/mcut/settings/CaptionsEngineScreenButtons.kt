/*
 * Holds fixed Compose lambdas, each drawing one localized Text label inside a button's RowScope.
 * Since they are vals on an object, callers get the same lambda instance on every recomposition.
 */
package app.mcut.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.mcut.R
import app.mcut.ui.destructive

/** Button contents used by the captions engine screen's dialogs. */
internal object CaptionsEngineScreenButtons {
    val useCellular: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.captions_model_use_cellular))
    }

    val waitWifi: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.captions_model_wait_wifi))
    }

    val cancelDownload: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }

    /**
     * The only label here given the destructive color; the others use Text's default color.
     */
    val delete: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.captions_model_delete), color = destructive)
    }

    /**
     * Shows the same common_cancel string as cancelDownload.
     */
    val cancelDelete: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.common_cancel))
    }
}
