package app.mcut.home

import app.mcut.Draft
import app.mcut.ProjectStore

/** Closes the rename dialog, then renames the project on the store's thread. */
internal fun onRenamed(store: ProjectStore, setTarget: (Draft?) -> Unit, target: Draft, name: String) {
    setTarget(null)
    store.post { store.rename(target.id, name) }
}
