package uniffi.mcut_ffi

/**
 * Decoded PCM of one media item, starting at startSeconds.
 */
data class DecodedAudio (
    var `mediaId`: kotlin.String, 
    var `startSeconds`: kotlin.Double, 
    var `sampleRate`: kotlin.UInt, 
    var `channels`: kotlin.UShort, 
    var `data`: kotlin.ByteArray
) {
    companion object
}
