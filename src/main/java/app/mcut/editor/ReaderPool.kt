package app.mcut.editor

import android.util.Log

/**
 * A bounded pool of open decoders, keeping at most [max] open and evicting the
 * least-recently-used one to make room. Keys whose decoder failed to open are remembered
 * and not retried.
 */
class ReaderPool<K, T : AutoCloseable>(private val max: Int) {
    /**
     * Access order puts the least recently used key first, and each hit in get moves it to the
     * end.
     */
    private val open = LinkedHashMap<K, T>(16, 0.75f, true)
    private val failed = HashSet<K>()

    fun get(key: K, make: () -> T): T? {
        open[key]?.let { return it }
        if (key in failed) return null
        val created = try {
            make()
        } catch (e: Exception) {
            Log.w("mcut", "can't open a decoder for $key", e)
            // Stays in failed even after closeAll, so this key is never retried.
            failed += key
            return null
        }
        while (open.size >= max) {
            val lru = open.keys.first()
            open.remove(lru)?.close()
        }
        open[key] = created
        return created
    }

    fun closeAll() {
        for (opened in open.values) runCatching { opened.close() }
        open.clear()
    }
}
