package app.mcut.picker

import app.mcut.ai.GiveToAi

/**
 * Sends the ticked items to [job], and is testable outside [PickerOverlay].
 */
internal suspend fun giveItems(job: GiveToAi, picked: List<GalleryItem>) {
    // Suspends until job.run returns, passing the picked list as given.
    job.run(picked)
}
