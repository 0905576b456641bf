/*
 * Names one media id and a source time in seconds, as a single mutable request value.
 */
package uniffi.mcut_ffi

data class SourceFrameRequest(
    var `mediaId`: kotlin.String, 
    var `sourceSeconds`: kotlin.Double, 
) {
    companion object
}
