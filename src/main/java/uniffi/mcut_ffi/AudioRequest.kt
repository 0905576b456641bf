/*
 * Names a media id with start and end seconds in its source.
 */
package uniffi.mcut_ffi

data class AudioRequest (
    var mediaId: kotlin.String
    , var sourceStartSeconds: kotlin.Double
    , var sourceEndSeconds: kotlin.Double
) {
    companion object
}
