package app.mcut.account

import app.mcut.R
import kotlin.jvm.internal.Ref

// Keep both versions of a conflicted project: duplicate the local one as a copy, then
// write the server version over the original and accept its revision.
internal fun keepBothCopy(id: String, json: String, conflict: ServerApi.Saved.Conflict, copyName: Ref.ObjectRef<String?>) {
    // Duplicate before saving, because the save overwrites the local version; copyName receives
    // the copy's title.
    Sync.store.duplicate(id) { name ->
        Sync.context.getString(R.string.sync_your_copy, name).also { copyName.element = it }
    }
    Sync.store.save(id, json)
    Sync.store.dropHistory(id)
    Sync.acceptServer(id, conflict.revision)
}
