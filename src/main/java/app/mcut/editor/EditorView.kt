package app.mcut.editor

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import app.mcut.ProjectStore
import app.mcut.ai.AiRequestPresenter
import app.mcut.ai.AiRequests
import app.mcut.generated.Tokens
import app.mcut.record.RecordDoor
import app.mcut.record.RecordMode
import app.mcut.record.RecordSheet
import app.mcut.record.Recording

internal const val MULTI_TAP_MS = 350L

@Composable
fun EditorView(
    store: ProjectStore,
    projectId: String,
    onClose: () -> Unit,
    onTop: Boolean = true,
    onMoved: (String) -> Unit = {},
    onCaptionsSettings: () -> Unit = {},
) {
    val context = LocalContext.current
    // A project that fails to open shows an error card instead of the editor.
    val model = remember {
        // The model is remembered across recompositions, so it gets the application context rather
        // than holding the activity.
        runCatching { EditorModel(context.applicationContext, store, projectId) }
            .onFailure { Log.w("mcut", "can't open project $projectId", it) }
            .getOrNull()
    } ?: run {
        // remember caches the null, so a failed open is not retried on recomposition, and this
        // early return skips every effect below.
        CantOpenCard(store, projectId, onClose)
        return
    }
    val view = LocalView.current
    // The effect is not restarted when these callbacks change, and it clears them on dispose so
    // the model stops calling into this screen.
    val currentOnMoved by rememberUpdatedState(onMoved)
    val currentOnCaptionsSettings by rememberUpdatedState(onCaptionsSettings)
    DisposableEffect(model, view) {
        model.onMoved = { currentOnMoved(it) }
        model.onCaptionsSettings = { currentOnCaptionsSettings() }
        model.haptics = Haptics(view)
        view.keepScreenOn = true
        onDispose {
            view.keepScreenOn = false
            model.haptics = null
            model.onMoved = null
            model.onCaptionsSettings = null
        }
    }
    // Leaving the editor stops the model and saves what is left.
    DisposableEffect(model) { ModelCloseDisposable(model) }

    // Flush on stop: pause playback and snapshot the version history.
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { model.pause(); model.saveWithHistory() }
    // Re-check state that may have changed while away.
    LifecycleEventEffect(Lifecycle.Event.ON_START) { model.foregrounded() }

    // Pending action to run once the user confirms stopping a running export.
    var stopAsk by remember { mutableStateOf<(() -> Unit)?>(null) }
    // While an export runs, closing waits for confirmation. Confirming cancels the export, then
    // closes.
    val close = { if (model.exporter.isRunning) stopAsk = onClose else onClose() }
    BackHandler(
        enabled = onTop && !model.recordSheet && model.modelQuestion == null &&
            (model.sheet != null || model.searching || model.multiSelect || model.working != null),
    ) {
        // Running work is cancelled before any sheet, search or selection is closed. With none of
        // these open, the handler is disabled and back goes to onClose's owner.
        if (model.working != null) model.cancelWork()
        else if (model.sheet == EditorModel.Sheet.Export && model.exporter.isRunning) {
            // Back on the Export sheet only asks to stop the export. Confirming cancels it and
            // runs this empty action, so the sheet stays open.
            stopAsk = { }
        } else if (model.sheet != null) model.closeSheet()
        else if (model.searching) model.closeSearch()
        else model.endMultiSelect()
    }

    // Undo/redo via multi-finger taps. The pointer input is not re-attached
    // when the model changes, so keep its callbacks current.
    val undo = remember(model) { model::gestureUndo }
    val currentUndo by rememberUpdatedState(undo)
    val redo = remember(model) { model::gestureRedo }
    val currentRedo by rememberUpdatedState(redo)
    Box(
        Modifier
            .fillMaxSize()
            .background(Tokens.Colors.background)
            // Expose test tags as resource ids for UI automation.
            .semantics { testTagsAsResourceId = true }
            .multiFingerTaps({ currentUndo() }, { currentRedo() }),
    ) {
        val work = model.working
        val quiet = model.picking == null && work == null && !model.recordSheet && model.modelQuestion == null
        // Hide the editor from accessibility while work, a recording sheet,
        // a model question or an AI request covers it.
        Box(
            Modifier.fillMaxSize().then(
                if (work == null && !model.recordSheet && model.modelQuestion == null &&
                    (!quiet || AiRequests.current == null)
                ) {
                    // While picking, quiet is false, so a current AI request alone does not hide
                    // the editor.
                    Modifier
                } else {
                    Modifier.clearAndSetSemantics { }
                },
            ),
        ) { EditorContent(model, close) }
        if (work != null) WorkProgress(stringResource(work), model.workNote, model.workProgress, model::cancelWork)
        // A finished sound-picker recording is handed to this editor.
        Recording.DoorEffect(RecordDoor.SoundPicker)
        LaunchedEffect(Recording.finished) {
            // take yields null when nothing is waiting for this door.
            Recording.take(RecordDoor.SoundPicker)?.let {
                model.recordSheet = false
                model.freshRecording = it.id
            }
        }
        if (model.recordSheet) {
            RecordSheet(RecordDoor.SoundPicker, RecordMode.Audio, { model.recordSheet = false })
        }
        model.modelQuestion?.let { ModelQuestionCard(it) { model.modelQuestion = null } }
        if (model.renaming) RenameDialog(model)
        AiRequestPresenter(quiet)
    }
    stopAsk?.let { action ->
        StopExportDialog(
            onStop = {
                stopAsk = null
                model.exporter.cancel()
                action()
            },
            onKeepGoing = { stopAsk = null },
        )
    }
    // Drop the confirmation once the export is no longer running.
    val running = model.exporter.isRunning
    // If the export ends on its own, the pending dialog goes away and its action never runs.
    LaunchedEffect(running) { if (!running) stopAsk = null }
}
