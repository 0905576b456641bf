/*
 * Pairs an id with one TextStyleRecord; all fields are mutable vars.
 */
package uniffi.mcut_ffi

data class TextPresetRecord (
    var `id`: kotlin.String, 
    var `style`: TextStyleRecord
) {
    
    companion object
}
