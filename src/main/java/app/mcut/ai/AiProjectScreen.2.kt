/*
 * Shows one project: it holds an editor model, handles back presses, and on first composition for
 * an id fetches the server's copy and stores it if the server is ahead. Back clears the saving
 * flag, asks for confirmation while an export runs, or closes the model and notifies the store
 * before calling close. serverCopy reads the sync record on the store's dispatcher and downloads
 * and parses the copy on other dispatchers. take then writes the result back on the store's
 * dispatcher.
 */
package app.mcut.ai

import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import app.mcut.ProjectStore
import app.mcut.SyncRecord
import app.mcut.account.Account
import app.mcut.account.Sync
import app.mcut.account.isSignedOut
import app.mcut.editor.EditorModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.Engine

@Composable
fun AiProjectScreen(store: ProjectStore, id: String, close: () -> Unit) {
    val scope = rememberCoroutineScope()
    var model by remember { mutableStateOf<EditorModel?>(null) }
    var saving by remember { mutableStateOf(false) }
    var leaving by remember { mutableStateOf(false) }
    var pending by remember { mutableStateOf<(() -> Unit)?>(null) }

    // Closes the editor once, then hands over to the store before moving on.
    val saveAndLeave: (() -> Unit) -> Unit = { next ->
        if (!leaving) {
            // The leaving flag makes this run at most once, so a second back press while the
            // launched coroutine is pending does nothing.
            leaving = true
            val old = model
            // The model is cleared before close, so the screen stops holding it before it is
            // closed.
            model = null
            old?.close()
            scope.launch {
                store.changed()
                next()
            }
        }
    }

    val exporting = model?.exporter != null
    val requestBack: () -> Unit = {
        if (saving && exporting) {
            // An empty action is enough to show the dialog. Choosing discard cancels the export
            // and runs this empty action, so the screen stays open.
            pending = {}
        } else if (saving) {
            saving = false
        } else {
            saveAndLeave(close)
        }
    }

    BackHandler(enabled = true, onBack = requestBack)

    val peel = pending
    when {
        // The dialog shows while pending is non-null. Choosing keep editing clears it.
        peel != null -> PrimeSheetDialog(
            title = "Save changes?",
            summary = "Your edits come back to app.mcut first.",
            primaryLabel = "Keep editing",
            primary = { pending = null },
            secondaryLabel = "Discard and leave",
            secondary = {
                pending = null
                model?.exporter?.cancel()
                peel()
            },
        )
    }

    LaunchedEffect(id) {
        val copy = serverCopy(store, id, false)
        if (copy != null) take(store, id, copy)
    }
}

/** What the server holds for a project. */
private class ServerCopy(val json: String, val history: String, val revision: Long)

/**
 * Fetches the server's copy of a project. Gives null when signed out, when local edits
 * are unsent or the server is not ahead (unless [always] is set), or when the fetch fails.
 */
private suspend fun serverCopy(store: ProjectStore, id: String, always: Boolean): ServerCopy? {
    val api = Account.api ?: return null
    val (record, dirty) = withContext(store.dispatcher) {
        val record = store.syncRecord(id) ?: SyncRecord()
        record to record.isDirty(store.modified(id))
    }
    /**
     * With always false, unsent local edits end the fetch before any network call.
     */
    if (dirty && !always) return null
    return try {
        val body = withContext(Dispatchers.IO) { api.projectWithHistory(id) }
        val copy = withContext(Dispatchers.Default) {
            Engine.fromServerJson(body).use { engine ->
                ServerCopy(engine.projectJson(), engine.historyJson(), engine.revision().toLong())
            }
        }
        // For example, with a stored revision of 5, a server revision of 5 gives null and 6 gives
        // the copy.
        if (!always && copy.revision <= record.revision) null else copy
    } catch (e: Exception) {
        // Every failure gives null. Only a signed-out error also marks the token rejected.
        if (isSignedOut(e)) Account.tokenRejected()
        Log.i("mcut", "AI project $id from the phone: $e")
        null
    }
}

/** Settles a completed server fetch on the store's dispatcher. */
private suspend fun take(store: ProjectStore, id: String, copy: ServerCopy) {
    withContext(store.dispatcher) {
        store.saveFromServer(id, copy.json, copy.history)
        Sync.acceptServer(id, copy.revision)
    }
    // This notification runs after leaving the store's dispatcher, once the save and the revision
    // are both recorded.
    store.changed()
}
