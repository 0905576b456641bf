/*
 * Holds a clip id, a text flag and a flat list of corner floats.
 */
package uniffi.mcut_ffi

data class LayerFrameRecord (
    var `clipId`: kotlin.String, 
    var `isText`: kotlin.Boolean, 
    var `corners`: kotlin.collections.List<kotlin.Float>
) {
    
    companion object
}
