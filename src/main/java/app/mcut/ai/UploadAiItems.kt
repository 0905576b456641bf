package app.mcut.ai

import app.mcut.picker.GalleryItem

/**
 * Hands [items] to [ai] to run its upload.
 */
suspend fun uploadAiItems(ai: GiveToAi, items: List<GalleryItem>) {
    // Suspends until run returns, and any exception from it reaches the caller.
    ai.run(items)
}
