package app.mcut.home

import android.content.Context
import app.mcut.Draft
import app.mcut.ProjectStore
import app.mcut.R

/** Duplicates the draft under a localised copy name; runs on the store's thread. */
internal fun duplicateDraft(store: ProjectStore, draft: Draft, context: Context) {
    store.duplicate(draft.id) { name -> context.getString(R.string.draft_copy_name, name) }
}
