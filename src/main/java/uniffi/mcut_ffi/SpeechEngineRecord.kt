/*
 * Describes a speech engine by id, with experimental and available flags plus titleKey, noteKey
 * and a11yId strings.
 */
package uniffi.mcut_ffi

data class SpeechEngineRecord(
    var `id`: kotlin.String, 
    var `experimental`: kotlin.Boolean, 
    var `available`: kotlin.Boolean, 
    var `titleKey`: kotlin.String, 
    var `noteKey`: kotlin.String, 
    var `a11yId`: kotlin.String, 
) {
    companion object
}
