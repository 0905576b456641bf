package app.mcut.picker

import android.content.Context
import android.util.Log
import uniffi.mcut_ffi.NewMedia

/**
 * Probes each picked item and pairs it with the result.
 * Probing is isolated per item: a failed probe is logged and yields `null`,
 * so one failure keeps the rest of the selection intact.
 */
internal suspend fun probeItems(
    picked: List<GalleryItem>,
    context: Context,
): List<Pair<GalleryItem, NewMedia?>> =
    picked.map { item ->
        runCatching { Gallery.probe(context, item) }
            .onFailure { Log.w("mcut", "can't read ${item.uri}", it) }
            .getOrNull()
            .let { item to it }
    }
