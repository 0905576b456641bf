package app.mcut.account

import app.mcut.editor.MediaResolver
import app.mcut.editor.makeCover
import app.mcut.picker.Gallery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.Engine

internal suspend fun writeCover(id: String) {
    // cover frame from the saved project JSON, null if anything fails
    val cover =
        runCatching {
                val json = withContext(Sync.store.dispatcher) { Sync.store.load(id) }
                // use closes the engine even if info() throws
                Engine.fromJson(json).use { it.info().cover }
            }.getOrNull()
    // Only photos-sourced covers need gallery access; a null cover skips this check.
    if (cover?.sourceKind == "photos" &&
        Gallery.access(Sync.context) == Gallery.Access.None
    ) {
        // no gallery access: remember the id on the main thread instead
        withContext(Dispatchers.Main) { Sync.coversWaiting += id }
        return
    }
    val thumb =
        runCatching {
                makeCover(MediaResolver(Sync.context, Sync.store.folder(id)), cover)
            }.getOrNull()
    // A failed decode still writes, passing a null thumb to writeCover.
    Sync.store.post { Sync.store.writeCover(id, thumb) }
}
