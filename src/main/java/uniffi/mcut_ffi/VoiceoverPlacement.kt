package uniffi.mcut_ffi

/**
 * One placed voiceover segment.
 */
data class VoiceoverPlacement (
    /**
     * Seconds where this segment begins.
     */
    var atSeconds: kotlin.Double, 
    /**
     * Seconds from the segment's start to skip.
     */
    var skipSeconds: kotlin.Double
){
    /**
     * Empty companion lets callers attach extension functions to the type itself.
     */
    companion object
}
