/*
 * Pairs an unsigned 64-bit silenceFrames count with an unsigned 32-bit dropFrames count.
 */
package uniffi.mcut_ffi

data class StreamAlignment(
    var `silenceFrames`: kotlin.ULong, 
    var `dropFrames`: kotlin.UInt
) {
    companion object
}
