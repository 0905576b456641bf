/*
 * Builds the editor screen's Compose pieces: a dialog that asks whether to stop a running export,
 * the root content, a disposable-effect helper that wires view-dependent callbacks into
 * EditorModel, and two close helpers. EditorContent reads the window insets and keeps three
 * remembered height states, then passes all of them on to EditorContentBody. The close helpers
 * share one MutableState: a non-null lambda there marks a close that is waiting for the user to
 * confirm stopping the export.
 */
package app.mcut.editor

import android.view.View
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.mcut.R

@Composable
fun StopExportDialog(
    onStop: () -> Unit,
    onKeepGoing: () -> Unit,
) {
    // Dismissing the dialog, by back press or a tap outside, counts as keep going, so the export
    // continues. testTagsAsResourceId exposes the button test tags as resource ids to UI
    // automation.
    AlertDialog(
        modifier = Modifier.semantics { testTagsAsResourceId = true },
        onDismissRequest = onKeepGoing,
        title = { Text(stringResource(R.string.export_stop_title)) },
        text = { Text(stringResource(R.string.export_stop_note)) },
        confirmButton = {
            TextButton(onClick = onStop, modifier = Modifier.testTag("export.stopConfirm")) { Text(stringResource(R.string.export_stop)) }
        },
        dismissButton = {
            TextButton(onClick = onKeepGoing, modifier = Modifier.testTag("export.keepGoing")) {
                Text(stringResource(R.string.export_keep_going))
            }
        },
    )
}

@Composable
internal fun EditorContent(model: EditorModel, onClose: () -> Unit) {
    val density = LocalDensity.current
    // Each height starts at 0 and survives recomposition. The state objects are passed rather than
    // their values, so the body can read and update them.
    val sheetHeight = remember { mutableIntStateOf(0) }
    val controlsHeight = remember { mutableIntStateOf(0) }
    val toolbarHeight = remember { mutableIntStateOf(0) }
    // The bottom inset is taken in pixels through density. The union takes the larger inset of
    // system bars and cutout on each side.
    val navBarBottom = WindowInsets.navigationBars.getBottom(density)
    val otherInsets = WindowInsets.systemBars.union(WindowInsets.displayCutout)
    BoxWithConstraints(Modifier.fillMaxSize()) {
        EditorContentBody(
            density,
            otherInsets,
            model,
            toolbarHeight,
            controlsHeight,
            navBarBottom,
            onClose,
            sheetHeight,
        )
    }
}

/**
 * The model calls through the State holders, so it always reaches the latest lambdas without the
 * effect restarting. onDispose drops the Haptics and restores no-op callbacks, so the model keeps
 * no view reference after leaving composition.
 */
private fun DisposableEffectScope.bindEditorCallbacks(
    model: EditorModel,
    view: View,
    currentOnMoved: State<(String) -> Unit>,
    currentOnCaptionsSettings: State<() -> Unit>,
): DisposableEffectResult {
    model.haptics = Haptics(view)
    model.onMoved = { currentOnMoved.value(it) }
    model.onCaptionsSettings = { currentOnCaptionsSettings.value() }
    return onDispose {
        model.haptics = null
        model.onMoved = {}
        model.onCaptionsSettings = {}
    }
}

// While an export is running, closing is held back until the user confirms stopping it.
private fun requestClose(
    model: EditorModel,
    onClose: () -> Unit,
    pendingStop: MutableState<(() -> Unit)?>,
) {
    if (model.exporter.isRunning) {
        pendingStop.value = onClose
    } else {
        onClose()
    }
}

private fun stopExportAndClose(
    model: EditorModel,
    onClose: () -> Unit,
    pendingStop: MutableState<(() -> Unit)?>,
) {
    // The pending close is cleared before cancelling, and the export is cancelled before onClose
    // runs, so it is stopped before the screen closes.
    pendingStop.value = null
    model.exporter.cancel()
    onClose()
}
