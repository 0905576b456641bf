package app.mcut.home

import android.content.Context
import app.mcut.Draft
import app.mcut.ProjectStore
import app.mcut.R
import uniffi.mcut_ffi.NewMedia

/** Fills the draft's template with the picked media and returns the new project's id. */
internal fun fillDraftTemplate(
    store: ProjectStore,
    draft: Draft,
    items: List<NewMedia>,
    context: Context,
): String = store.fillTemplate(draft.id, items) { name ->
    context.getString(R.string.draft_copy_name, name)
}
