package app.mcut.account

/**
 * saved project JSON for [id]
 */
internal suspend fun loadFrame(id: String): String = Sync.store.load(id)
