/*
 * After an upload, saves the server's new revision and the local modification value as synced,
 * then logs it.
 */
package app.mcut.account

import android.util.Log
import app.mcut.SyncRecord

private fun recordPushed(id: String, record: SyncRecord, saved: ServerApi.Saved, modified: Long?): Int {
    // Throws ClassCastException unless the upload result is Accepted.
    val accepted = saved as ServerApi.Saved.Accepted
    // Rereading the stored record keeps its other fields as stored, falling back to the passed
    // record.
    var record = Sync.store.syncRecord(id) ?: record
    record = record.copy(revision = accepted.revision, synced = modified)
    Sync.store.saveSyncRecord(id, record)
    return Log.i("mcut.sync", "sent $id as revision ${accepted.revision}")
}
