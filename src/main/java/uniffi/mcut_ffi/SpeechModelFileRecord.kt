/*
 * Holds a file's name, URL, byte size and sha256 string, all mutable.
 */
package uniffi.mcut_ffi

data class SpeechModelFileRecord(
    var `name`: kotlin.String, 
    var `url`: kotlin.String, 
    var `sizeBytes`: kotlin.ULong, 
    var `sha256`: kotlin.String
) {
    companion object
}
