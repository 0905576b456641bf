package app.mcut.account

import kotlinx.coroutines.sync.withLock

// Send pending deletes to the server under the sync lock, skipping the pass when a
// sync already holds it; any failure is reported.
internal suspend fun syncDeleted(api: ServerApi) {
    // Returns at once when a sync holds the lock, rather than waiting behind it.
    if (Sync.mutex.isLocked) return
    runCatching { Sync.mutex.withLock { Sync.sendDeletes(api) } }
        .onFailure(Sync::failed)
}
