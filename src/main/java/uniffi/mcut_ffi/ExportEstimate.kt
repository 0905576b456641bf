package uniffi.mcut_ffi

/**
 * What the export will cost: the estimated file size and encode time.
 */
data class ExportEstimate (
    /**
     * The estimated output size, formatted for display.
     */
    var `sizeText`: String, 
    /**
     * The export-time estimate, formatted for display, if any.
     */
    var `timeText`: String?, 
    /**
     * The export-time estimate in seconds, if any.
     */
    var `seconds`: Double?
) {
    /**
     * Both timeText and seconds are nullable on their own, so each needs its own null check.
     */
    companion object
}
