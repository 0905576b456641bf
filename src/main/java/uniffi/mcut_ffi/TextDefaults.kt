/*
 * Bundles a TextStyleRecord, outline and boxColor strings, and a SliderRange for size.
 */
package uniffi.mcut_ffi

data class TextDefaults(
    var `style`: TextStyleRecord, 
    var `outline`: kotlin.String, 
    var `boxColor`: kotlin.String, 
    var `size`: SliderRange
) {
    companion object
}
