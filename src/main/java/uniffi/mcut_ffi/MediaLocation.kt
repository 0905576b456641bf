package uniffi.mcut_ffi

/**
 * Where a media item's bytes are read from: `kind` tells how `reference` is to be read.
 */
data class MediaLocation (
    var `mediaId`: kotlin.String, 
    var `kind`: kotlin.String, 
    var `reference`: kotlin.String
) {
    
    /**
     * Data-class equality compares mediaId, kind and reference together; all three must match.
     */
    companion object
}
