/*
 * Bundles optional in and out animations, a blend name, opacity, keyframe times in seconds and two
 * flags; either animation may be null.
 */
package uniffi.mcut_ffi

/**
 * A layer's animations + blend + opacity + keyframe/playhead context.
 */
data class MotionRecord (
    var `animationIn`: AnimationRecord?, 
    var `animationOut`: AnimationRecord?, 
    var `blend`: kotlin.String, 
    var `opacity`: kotlin.Float, 
    var `keyframeSeconds`: List<kotlin.Double>, 
    var `keyframeHere`: kotlin.Boolean, 
    var `playheadInside`: kotlin.Boolean
) {
    
    companion object
}
