package uniffi.mcut_ffi

/**
 * A media item to add: kind, source, reference, duration, dimensions and audio presence.
 */
data class NewMedia (
    var `kind`: kotlin.String, 
    var `sourceKind`: kotlin.String, 
    var `reference`: kotlin.String, 
    var `durationSeconds`: kotlin.Double, 
    var `width`: kotlin.UInt, 
    var `height`: kotlin.UInt, 
    var `hasAudio`: kotlin.Boolean
) {
    
    /**
     * Width and height are UInt and cannot go negative; durationSeconds, a Double, can.
     */
    companion object
}
