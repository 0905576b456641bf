package app.mcut.ai

import android.util.Log
import app.mcut.ProjectStore
import app.mcut.SyncRecord
import app.mcut.account.Account
import app.mcut.account.Sync
import app.mcut.account.isSignedOut
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.Engine

/**
 * A copy held on the server: its JSON, history and revision.
 */
class ServerCopy(
    val json: String,
    val history: String,
    val revision: Long,
)

/**
 * Fetches the server's copy of a project. Gives null when signed out, when local edits
 * are unsent or the server is not ahead (unless [always] is set), or when the fetch fails.
 */
internal suspend fun serverCopy(store: ProjectStore, id: String, always: Boolean): ServerCopy? {
    val api = Account.api ?: return null
    val (record, dirty) = withContext(store.dispatcher) {
        val record = store.syncRecord(id) ?: SyncRecord()
        record to record.isDirty(store.modified(id))
    }
    /**
     * Unsent local edits win, so the server copy is not fetched over them.
     */
    if (dirty && !always) return null
    return try {
        val body = withContext(Dispatchers.IO) { api.projectWithHistory(id) }
        val copy = withContext(Dispatchers.Default) {
            Engine.fromServerJson(body).use { engine ->
                ServerCopy(engine.projectJson(), engine.historyJson(), engine.revision().toLong())
            }
        }
        // Only a strictly newer revision replaces local data: if the record holds 5, a server
        // revision of 5 gives null and 6 gives the copy.
        if (!always && copy.revision <= record.revision) null else copy
    } catch (e: Exception) {
        // A rejected token signs the account out.
        if (isSignedOut(e)) Account.tokenRejected()
        Log.i("mcut", "AI project $id from the phone: $e")
        null
    }
}

/** Settles a completed server fetch on the store's dispatcher. */
internal suspend fun take(store: ProjectStore, id: String, copy: ServerCopy) {
    // The content and its accepted revision are written together on the store's dispatcher, so the
    // sync record matches what was saved.
    withContext(store.dispatcher) {
        store.saveFromServer(id, copy.json, copy.history)
        Sync.acceptServer(id, copy.revision)
    }
    store.changed()
}
