package app.mcut.editor

import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.MediaLocation

/** The media an edit needs, opened on demand. */
class MediaSet(private val engine: Engine, private val resolver: MediaResolver) {
    private val resolved = HashMap<String, MediaInput?>()

    /** Хандлер медиа по id. */
    @Synchronized
    operator fun get(mediaId: String): MediaInput? {
        // Одно обращение составляет весь список, так что другие id — бесплатно.
        if (!resolved.containsKey(mediaId)) {
            // One call lists every id, so later lookups never reach the engine.
            for (location in engine.mediaLocations()) {
                if (location.mediaId !in resolved) resolved[location.mediaId] = resolver.resolve(location)
            }
            // An id the engine doesn't list is cached as null; no result, null included, is ever
            // refreshed.
            if (!resolved.containsKey(mediaId)) resolved[mediaId] = null
        }
        return resolved[mediaId]
    }

    /**
     * The media that no longer resolves: deleted from the device, or revoked with the
     * gallery grant.
     */
    fun missing(): List<MediaLocation> = engine.mediaLocations().filter { get(it.mediaId) == null }
}
