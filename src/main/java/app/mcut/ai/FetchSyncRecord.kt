package app.mcut.ai

import app.mcut.ProjectStore
import app.mcut.SyncRecord

/** Reads a project's sync record from the store. */
fun fetchSyncRecord(store: ProjectStore, projectId: String): SyncRecord? =
    store.syncRecord(projectId)
