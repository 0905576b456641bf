package app.mcut.picker

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.NewMedia

/**
 * Adds the ticked items to the project, and is testable outside [PickerOverlay].
 *
 * Each pick is probed via [probeItems] off the UI thread. When every pick resolved, the resolved
 * media are handed to [onAdd]; otherwise the unreadable picks leave the selection, [unreadable] is
 * raised and nothing is added.
 *
 * @param selection the current selection; unreadable picks are removed from it.
 * @param adding the in-flight flag, cleared once probing has finished.
 * @param unreadable flipped true when a pick could not be imported so the caller warns once.
 */
@VisibleForTesting
internal suspend fun addPicked(
    selection: SnapshotStateList<GalleryItem>,
    picked: List<GalleryItem>,
    adding: MutableState<Boolean>,
    unreadable: MutableState<Boolean>,
    context: Context,
    onAdd: (List<NewMedia>) -> Unit,
) {
    // Probe every pick off the UI thread; the flag is cleared before either branch runs.
    val drafts =
        withContext(Dispatchers.IO) {
            probeItems(picked, context)
        }
    // The flag drops even when nothing is added, so the caller's in-flight state never waits on
    // the outcome.
    adding.value = false

    // partition keeps pick order, so imported media reach onAdd in the order the items were
    // picked.
    val (imported, unresolved) = drafts.partition { (_, draft) -> draft != null }
    if (unresolved.isEmpty()) {
        // Every draft here is non-null; mapNotNull only narrows the type.
        onAdd(imported.mapNotNull { (_, draft) -> draft })
    } else {
        // Only the files that could not be read leave the selection; nothing is added.
        val unreadableItems = unresolved.map { (item, _) -> item }
        // With three picks and one unreadable, nothing is added and the other two stay ticked for
        // a retry.
        selection.removeAll(unreadableItems)
        // Only ever set true here; resetting it is left to the caller.
        unreadable.value = true
    }
}
