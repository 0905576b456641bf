/*
 * Groups a model id and engine with its SpeechModelFileRecord list, sizeBytes, language strings,
 * titleKey and askBeforeMobileData flag.
 */
package uniffi.mcut_ffi

data class SpeechModelRecord(
    var `id`: kotlin.String, 
    var `engine`: kotlin.String, 
    var `files`: List<SpeechModelFileRecord>, 
    var `sizeBytes`: kotlin.ULong, 
    var `languages`: List<kotlin.String>, 
    var `titleKey`: kotlin.String, 
    var `askBeforeMobileData`: kotlin.Boolean
) {
    companion object
}
