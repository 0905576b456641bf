/*
 * Ties a clip id and its text to one TextStyleRecord.
 */
package uniffi.mcut_ffi

data class TextDetail (
    var `clipId`: kotlin.String, 
    var `text`: kotlin.String, 
    var `style`: TextStyleRecord
) {
    
    companion object
}
