package uniffi.mcut_ffi

/**
 * One slot of a template: its clip and the segment duration in seconds.
 */
data class TemplateSlot(
    var `clipId`: kotlin.String, 
    var `durationSeconds`: kotlin.Double
) {
    /**
     * The empty companion lets callers attach extension functions to TemplateSlot.
     */
    companion object
}
