/*
 * Fills a draft's template with the picked media on the store's dispatcher, logging any thrown
 * error and treating it as a null id. It then updates the Compose state flags and opens the
 * resulting project, or flags the failure.
 */
package app.mcut.home

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import app.mcut.Draft
import app.mcut.ProjectStore
import kotlinx.coroutines.withContext
import uniffi.mcut_ffi.NewMedia

/** Fills the project off the main thread, then opens it (or raises the error). */
internal suspend fun fillTemplateAndOpen(
    store: ProjectStore,
    onOpen: (String) -> Unit,
    draft: Draft,
    items: List<NewMedia>,
    context: Context,
    creating: MutableState<Boolean>,
    templating: MutableState<Pair<Draft, Int>?>,
    createFailed: MutableState<Boolean>,
) {
    val id = try {
        withContext(store.dispatcher) { fillDraftTemplate(store, draft, items, context) }
    } catch (e: Throwable) {
        Log.w("mcut", "can't fill the template", e)
        null
    }
    creating.value = false
    // On success the template selection is cleared before store.changed() runs and the project
    // opens; on failure it stays set.
    if (id != null) {
        templating.value = null
        store.changed()
        onOpen(id)
    } else {
        createFailed.value = true
    }
}
