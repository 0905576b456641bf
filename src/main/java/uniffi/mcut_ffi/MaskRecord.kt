/*
 * Groups a shape name, float position, size, rotation and feather values, and an invert flag; data
 * class equality compares all eight fields.
 */
package uniffi.mcut_ffi

/**
 * A mask + its shape parameters.
 */
data class MaskRecord (
    var `shape`: kotlin.String, 
    var `x`: kotlin.Float, 
    var `y`: kotlin.Float, 
    var `width`: kotlin.Float, 
    var `height`: kotlin.Float, 
    var `rotation`: kotlin.Float, 
    var `feather`: kotlin.Float, 
    var `invert`: kotlin.Boolean
) {
    
    companion object
}
