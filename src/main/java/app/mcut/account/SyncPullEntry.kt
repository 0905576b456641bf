package app.mcut.account

import app.mcut.SyncRecord
import uniffi.mcut_ffi.Engine

internal fun pullEntry(body: String, id: String, record: SyncRecord, entry: ServerApi.Project) {
    // The engine is closed by use before saving; only its two JSON strings are kept.
    val (project, history) = Engine.fromServerJson(body).use { engine ->
        engine.projectJson() to engine.historyJson()
    }
    Sync.store.saveFromServer(id, project, history)
    // Record the server's revision against the row as it is now stored.
    var updated = Sync.store.syncRecord(id) ?: record
    updated = Sync.noted(updated, entry)
    updated = updated.copy(revision = entry.revision, synced = Sync.store.modified(id))
    Sync.store.saveSyncRecord(id, updated)
}
