package app.mcut.ai

import app.mcut.ProjectStore

/** Whether the store has the project. */
fun projectExists(store: ProjectStore, projectId: String): Boolean = store.exists(projectId)
