package app.mcut.account

import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.CoverFrame
import uniffi.mcut_ffi.Engine

/**
 * Loads a project's engine JSON on the store's dispatcher and returns the cover frame reported by
 * the engine, or null when any step fails.
 */
suspend fun loadCoverFrame(id: String): CoverFrame? = runCatching {
    val store = Sync.store
    // A failure here or in the engine yields null through runCatching rather than propagating.
    val json = withContext(store.dispatcher) { loadProjectJson(id) }
    // use closes the engine even if info() throws.
    Engine.fromJson(json).use { it.info().cover }
}.getOrNull()
