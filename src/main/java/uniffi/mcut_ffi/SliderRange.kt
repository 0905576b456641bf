/*
 * Mutable min, max, defaultValue and step for a slider, all held as doubles.
 */
package uniffi.mcut_ffi

data class SliderRange(
    var `min`: kotlin.Double, 
    var `max`: kotlin.Double, 
    var `defaultValue`: kotlin.Double, 
    var `step`: kotlin.Double, 
) {
    companion object
}
