package app.mcut.ai

import app.mcut.ProjectStore
import app.mcut.SyncRecord

/** Reads the per-project [SyncRecord] from the store. */
fun readSyncRecord(store: ProjectStore, projectId: String): SyncRecord? =
    store.syncRecord(projectId)
