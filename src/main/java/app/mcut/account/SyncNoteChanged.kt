package app.mcut.account

import app.mcut.SyncRecord

// Note the server entry on the project's sync record, saving only when it changed;
// returns whether it did.
internal fun noteChanged(id: String, entry: ServerApi.Project): Boolean {
    // A missing record counts as a default SyncRecord, so noting starts from it.
    val before = Sync.store.syncRecord(id) ?: SyncRecord()
    val noted = with(Sync) { before.noted(entry) }
    if (noted == before) return false
    Sync.store.saveSyncRecord(id, noted)
    return true
}
