package uniffi.mcut_ffi

/**
 * A transform moved by a gesture, with the axes it snapped to.
 */
data class GestureTransform (
    var `transform`: TransformRecord, 
    var `snappedX`: kotlin.Boolean, 
    var `snappedY`: kotlin.Boolean, 
    var `snappedAngle`: kotlin.Boolean
) {
    companion object
}
