/*
 * Groups text styling fields; font, outline, background, highlight and preset are nullable, while
 * color, size, bold, align and shadow always hold values.
 */
package uniffi.mcut_ffi

data class TextStyleRecord (
    var `color`: kotlin.String, 
    var `size`: kotlin.Float, 
    var `font`: kotlin.String?, 
    var `bold`: kotlin.Boolean, 
    var `align`: kotlin.String, 
    var `outline`: kotlin.String?, 
    var `background`: kotlin.String?, 
    var `shadow`: kotlin.Boolean, 
    var `highlight`: kotlin.String?, 
    var `preset`: kotlin.String?
) {
    
    companion object
}
