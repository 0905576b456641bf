package app.mcut.settings

/** Where the speech model stands, as the model screen shows it. */
sealed interface ModelState {
    /** Queued, waiting for a network; [wifi] when only an unmetered one will do. */
    data class Waiting(val wifi: Boolean) : ModelState

    /** Not downloaded, and no download under way. */
    data class Missing(
        val broken: Boolean = false,
        /** How much more space the download needs than is free. */
        val noSpace: ULong? = null,
        val failed: Boolean = false,
    ) : ModelState {
        /** Whether something stopped the download. */
        val stopped: Boolean get() = broken || noSpace != null || failed
    }

    /** The share of it kept so far. */
    data class Downloading(val done: Float) : ModelState

    /** Downloaded and ready to use. */
    data object Ready : ModelState
}
