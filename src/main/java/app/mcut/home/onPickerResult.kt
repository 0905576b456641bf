package app.mcut.home

import androidx.compose.runtime.MutableState
import app.mcut.ProjectStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import uniffi.mcut_ffi.NewMedia

/** Starts a new project from the picked media; the picker shows progress until it opens or fails. */
internal fun onPickerResult(
    scope: CoroutineScope,
    creating: MutableState<Boolean>,
    createFailed: MutableState<Boolean>,
    store: ProjectStore,
    onOpen: (String) -> Unit,
    locale: String,
    picking: MutableState<Boolean>,
    items: List<NewMedia>,
) {
    creating.value = true
    createFailed.value = false
    scope.launch { createProject(store, onOpen, locale, items, creating, picking, createFailed) }
}
