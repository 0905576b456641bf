/*
 * Pairs a Float x coordinate with a Float speed value.
 */
package uniffi.mcut_ffi

data class SpeedPointRecord(
    var `x`: kotlin.Float, 
    var `speed`: kotlin.Float
) {
    companion object
}
