package app.mcut.home

import app.mcut.Draft
import app.mcut.ProjectStore
import app.mcut.account.Sync

/** Closes the dialog, deletes the project on the store's thread and queues its removal from the account. */
internal fun onDeleteConfirmed(store: ProjectStore, target: Draft, setTarget: (Draft?) -> Unit) {
    setTarget(null)
    store.post { store.delete(target.id) }
    Sync.deleted(target.id, target.sync)
}
