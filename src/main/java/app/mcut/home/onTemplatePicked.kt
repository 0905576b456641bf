package app.mcut.home

import android.content.Context
import androidx.compose.runtime.MutableState
import app.mcut.Draft
import app.mcut.ProjectStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uniffi.mcut_ffi.NewMedia

/** Fills a copy of the template draft with the picked media; the picker shows progress meanwhile. */
internal fun onTemplatePicked(
    scope: CoroutineScope,
    creating: MutableState<Boolean>,
    createFailed: MutableState<Boolean>,
    store: ProjectStore,
    onOpen: (String) -> Unit,
    draft: Draft,
    context: Context,
    templating: MutableState<Pair<Draft, Int>?>,
    items: List<NewMedia>,
) {
    creating.value = true
    createFailed.value = false
    scope.launch { fillTemplateAndOpen(store, onOpen, draft, items, context, creating, templating, createFailed) }
}
