package app.mcut.home

import app.mcut.Draft
import app.mcut.ProjectStore

/** Lists the drafts for the given locale. */
internal fun loadDrafts(store: ProjectStore, locale: String): List<Draft> = store.drafts(locale)
