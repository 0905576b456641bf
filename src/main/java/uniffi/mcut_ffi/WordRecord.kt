package uniffi.mcut_ffi

/**
 * A single word with its start and end times.
 */
data class WordRecord (
    var text: kotlin.String, 
    var startSeconds: kotlin.Double, 
    var endSeconds: kotlin.Double
){
    /**
     * Empty companion gives extension functions a static-style receiver on this type.
     */
    companion object
}
