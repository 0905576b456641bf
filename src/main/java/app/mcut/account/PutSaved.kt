/*
 * Uploads project JSON together with the revision held in its sync record.
 */
package app.mcut.account

import app.mcut.SyncRecord

private fun putSaved(api: ServerApi, id: String, record: SyncRecord, json: String): ServerApi.Saved =
    api.putProject(id, record.revision, json)
