/*
 * Pairs an animation kind string with a seconds value, both mutable.
 */
package uniffi.mcut_ffi

data class AnimationRecord (
    var kind: kotlin.String
    , var seconds: kotlin.Double
) {
    companion object
}
