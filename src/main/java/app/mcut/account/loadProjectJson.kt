package app.mcut.account

/**
 * saved project JSON for [id]
 */
internal suspend fun loadProjectJson(id: String): String = Sync.store.load(id)
