/*
 * Pairs a clip id with its caption text, both mutable strings.
 */
package uniffi.mcut_ffi

data class CaptionLine (
    var clipId: kotlin.String, 
    var text: kotlin.String
) {
    companion object
}
