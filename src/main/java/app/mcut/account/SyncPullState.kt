package app.mcut.account

import app.mcut.SyncRecord

// A project's local standing before pull decides: whether it exists, its sync record
// and when it was last modified.
internal fun pullState(id: String): Triple<Boolean, SyncRecord, Long?> =
    Triple(Sync.store.exists(id), Sync.store.syncRecord(id) ?: SyncRecord(), Sync.store.modified(id))
