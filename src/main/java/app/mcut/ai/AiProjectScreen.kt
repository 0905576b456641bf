/*
 * Opens a project's editor model and shows its content, a loading view or a can't-open view, and
 * runs exports from it. On entry it loads the sync record and opens the local project if one
 * exists. It then fetches the server's copy and swaps it in only if the model was left unchanged
 * meanwhile; with no local model, it forces that fetch instead. Every way out goes through
 * requestLeave, which sets leaving and cancels a running export before navigating. The leave
 * wrappers first show the stop-export dialog while an export runs.
 */
package app.mcut.ai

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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import app.mcut.ProjectStore
import app.mcut.SyncRecord
import app.mcut.account.Sync
import app.mcut.editor.EditorModel
import app.mcut.editor.ExportSheet
import app.mcut.editor.StopExportDialog
import app.mcut.generated.Tokens
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val AI_ACTOR: String = "ai:"

private const val MCP_ACTOR: String = "ai:mcp:"

@Composable
@OptIn(ExperimentalComposeUiApi::class)
fun AiProjectScreen(store: ProjectStore, projectId: String, onBack: () -> Unit, onEdit: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var model by remember { mutableStateOf<EditorModel?>(null) }
    var record by remember { mutableStateOf<SyncRecord?>(null) }
    var cantOpen by remember { mutableStateOf(false) }
    var exporting by remember { mutableStateOf(false) }
    var leaving by remember { mutableStateOf(false) }
    // While set, the stop-export confirmation shows; the value is the leave it holds back.
    var stopAsk by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Each call builds a fresh EditorModel; any failure is logged and turns into null, which
    // callers treat as a project that can't be opened.
    val open = remember(context, store, projectId) {
        {
            try {
                EditorModel(context.applicationContext, store, projectId)
            } catch (t: Throwable) {
                Log.w("mcut", "can't open the AI project $projectId", t)
                null
            }
        }
    }
    // Store reads and writes run on store.dispatcher.
    LaunchedEffect(projectId) {
        record = withContext(store.dispatcher) { loadSyncRecord(store, projectId) }
        Sync.markSeen(projectId)
        if (withContext(store.dispatcher) { projectExists(store, projectId) }) model = open()
        model?.let { local ->
            val revision = local.revision
            // The revision is captured before the fetch so that edits made while it was pending
            // can be detected afterwards.
            val copy = serverCopy(store, projectId, false) ?: return@LaunchedEffect
            // Take the server's copy only if nothing touched the open project meanwhile.
            if (model !== local || leaving
                || exporting || local.revision != revision || local.exporter.isRunning
            ) return@LaunchedEffect
            // The model state is cleared before close, so composition never renders a closed
            // model.
            model = null
            local.close()
            take(store, projectId, copy)
            record = withContext(store.dispatcher) { readSyncRecord(store, projectId) }
            // A leave requested while the copy was being taken must not open a new model.
            if (!leaving) {
                val opened = open()
                if (opened == null) {
                    cantOpen = true
                }
                model = opened
            }
        } ?: run {
            // No local project could be opened: force a fetch of the server's copy.
            serverCopy(store, projectId, true)?.let { copy ->
                take(store, projectId, copy)
                if (!leaving) model = open()
            }
            record = withContext(store.dispatcher) { fetchSyncRecord(store, projectId) }
            if (model == null && !leaving) cantOpen = true
        }
    }
    // Closes whichever model is current when the screen leaves composition, including one swapped
    // in by the effect above.
    DisposableEffect(Unit) {
        onDispose {
            model?.close()
        }
    }
    // Setting leaving first stops the load effect from opening further models. With an export
    // running, cancel and the next navigation run in a coroutine on scope, in that order.
    val requestLeave = remember<(() -> Unit) -> Unit>(scope, store) {
        { next: () -> Unit ->
            leaving = true
            val finish = { next() }
            if (model?.exporter?.isRunning == true) {
                scope.launch { model?.exporter?.cancel(); finish() }
            } else finish()
        }
    }
    val exportRunning = model?.exporter?.isRunning == true
    // While an export runs, the leave is not done at once: it is stored in stopAsk, and only
    // confirming the dialog performs it.
    val leave = remember(exportRunning, requestLeave) {
        { next: () -> Unit ->
            if (exportRunning) stopAsk = { requestLeave(next) }
            else requestLeave(next)
        }
    }
    // Back closes a finished export's sheet; otherwise it leaves, asking first while an export runs.
    val goBack = remember<() -> Unit>(exportRunning, requestLeave, onBack) {
        {
            // With no sheet shown, Back leaves. With the sheet shown and the export done, it just
            // closes the sheet. With the export still running, it opens the dialog with an empty
            // next, so confirming cancels the export but stays on this screen.
            if (!exporting) {
                if (exportRunning) stopAsk = { requestLeave(onBack) } else requestLeave(onBack)
            } else if (!exportRunning) exporting = false else stopAsk = { }
        }
    }
    BackHandler(onBack = goBack)
    stopAsk?.let { next ->
        val done = remember<() -> Unit>(next) { { stopAsk = null; model?.exporter?.let { it.cancel(); next() } } }
        val keep = remember { { stopAsk = null } }
        StopExportDialog(done, keep)
    }
    // Once the export stops, a pending confirmation has nothing left to stop, so it is dismissed.
    LaunchedEffect(exportRunning) { if (!exportRunning) stopAsk = null }
    Box(Modifier.fillMaxSize().background(Tokens.Colors.background).semantics { testTagsAsResourceId = true }) {
        model?.let { opened ->
            Content(
                opened, record,
                onBack = remember(leave, onBack) { { leave(onBack) } },
                onEdit = remember(leave, onEdit) { { leave(onEdit) } },
                onExport = remember(opened) {
                    {
                        // Pause and save the project before the export reads it.
                        opened.pause()
                        opened.saveNow()
                        opened.exporter.prepare(opened.mediaMissing)
                        opened.exporter.start()
                        exporting = true
                    }
                },
            )
            if (exporting) BottomCard {
                ExportSheet(opened.exporter, onClose = remember { { exporting = false } })
            }
        } ?: run {
            // With no model open there is no export to stop, so back goes straight to
            // requestLeave.
            val backOut = remember(requestLeave, onBack) { { requestLeave(onBack) } }
            if (cantOpen) CantOpen(backOut) else Loading(backOut)
        }
    }
}
