package app.mcut.ai

import app.mcut.ProjectStore
import kotlinx.coroutines.withContext

/**
 * Waits for the store's [ProjectStore.dispatcher] to run work queued before it, then hands off to
 * the caller's navigation.
 */
suspend fun leaveScreen(store: ProjectStore, next: () -> Unit) {
    withContext(store.dispatcher) { } // let work queued before navigating away finish
    // Runs back on the caller's context, only after the empty block has been dispatched.
    next()
}
