package app.mcut.account

import kotlinx.coroutines.withContext

// A stored project without a cover: draw one for each, once per pass, skipping
// projects already tried and the open one.
internal suspend fun drawMissingCovers(tried: Set<String>, open: String?) {
    val orphans = withContext(Sync.store.dispatcher) {
        Sync.store.ids().filter { it !in tried && it != open && !Sync.store.hasCover(it) }
    }
    // add is false for ids already in coversTried, so no project gets a second cover attempt.
    for (id in orphans) if (Sync.coversTried.add(id)) Sync.writeMissingCover(id)
}
