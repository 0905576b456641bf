package uniffi.mcut_ffi

/**
 * A clip's placement: offset, scale and rotation.
 */
data class TransformRecord (
    var `x`: kotlin.Float, 
    var `y`: kotlin.Float, 
    var `scale`: kotlin.Float, 
    var `rotation`: kotlin.Float
) {
    companion object
}
