package uniffi.mcut_ffi

/**
 * An animation preset's stable id plus whether it is a text-only animation.
 */
data class AnimationKindRecord (
    var id: kotlin.String, 
    var textOnly: kotlin.Boolean
) {
    companion object
}
