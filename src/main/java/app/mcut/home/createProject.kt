/*
 * Creates a dated project on the store's dispatcher, then updates the Compose state flags and
 * opens the new project on success, or flags the failure.
 */
package app.mcut.home

import android.util.Log
import androidx.compose.runtime.MutableState
import app.mcut.ProjectStore
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.NewMedia

/** Creates the project off the main thread, then opens it (or raises the error). */
internal suspend fun createProject(
    store: ProjectStore,
    onOpen: (String) -> Unit,
    locale: String,
    items: List<NewMedia>,
    creating: MutableState<Boolean>,
    picking: MutableState<Boolean>,
    createFailed: MutableState<Boolean>,
) {
    val id = try {
        withContext(store.dispatcher) { createDatedProject(store, locale, items) }
    } catch (e: Throwable) {
        Log.w("mcut", "can't create the project", e)
        null
    }
    // Cleared on both outcomes, so the creating state ends whether or not an id came back.
    creating.value = false
    if (id != null) {
        picking.value = false
        store.changed()
        onOpen(id)
    } else {
        createFailed.value = true
    }
}
