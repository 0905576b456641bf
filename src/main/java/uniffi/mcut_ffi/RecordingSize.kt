/*
 * Mutable pair of unsigned width and height values; the empty companion allows extension
 * functions.
 */
package uniffi.mcut_ffi

data class RecordingSize(
    var `width`: UInt, 
    var `height`: UInt, 
) {
    companion object
}
