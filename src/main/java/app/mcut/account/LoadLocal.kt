/*
 * Gathers one stored project's text, modification value and sync record, or null when it cannot be
 * loaded.
 */
package app.mcut.account

import app.mcut.SyncRecord

private fun loadLocal(id: String): Triple<String, Long?, SyncRecord>? {
    // Any exception from load is swallowed, so an unreadable project counts as absent.
    val project = runCatching { Sync.store.load(id) }.getOrNull() ?: return null
    val modified = Sync.store.modified(id)
    // A project with no stored record gets a default SyncRecord.
    val record = Sync.store.syncRecord(id) ?: SyncRecord()
    return Triple(project, modified, record)
}
