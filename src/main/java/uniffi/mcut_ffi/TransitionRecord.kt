/*
 * Pairs a transition kind string with its duration in seconds.
 */
package uniffi.mcut_ffi

data class TransitionRecord (
    var `kind`: kotlin.String, 
    var `durationSeconds`: kotlin.Double
) {
    companion object
}
