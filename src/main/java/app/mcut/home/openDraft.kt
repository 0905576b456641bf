package app.mcut.home

import app.mcut.Draft

/** Opens the draft in the editor. */
internal fun openDraft(onOpen: (String) -> Unit, draft: Draft) = onOpen(draft.id)
