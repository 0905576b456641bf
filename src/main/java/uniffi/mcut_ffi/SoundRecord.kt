/*
 * Sound settings: a nullable voiceEffect, duck and denoise flags, and a list of beat times.
 */
package uniffi.mcut_ffi

data class SoundRecord(
    var `voiceEffect`: kotlin.String?, 
    var `duck`: kotlin.Boolean, 
    var `denoise`: kotlin.Boolean, 
    var `beatSeconds`: List<kotlin.Double>, 
) {
    companion object
}
