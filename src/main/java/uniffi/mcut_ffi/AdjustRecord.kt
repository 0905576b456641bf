/*
 * Groups twelve mutable float settings, brightness through vignette, in one data class, so two
 * records compare equal only when every field matches.
 */
package uniffi.mcut_ffi

data class AdjustRecord (
    var brightness: kotlin.Float, 
    var contrast: kotlin.Float, 
    var saturation: kotlin.Float, 
    var exposure: kotlin.Float, 
    var temperature: kotlin.Float, 
    var tint: kotlin.Float, 
    var hue: kotlin.Float, 
    var highlights: kotlin.Float, 
    var shadows: kotlin.Float, 
    var fade: kotlin.Float, 
    var sharpen: kotlin.Float, 
    var vignette: kotlin.Float
) {
    companion object
}
