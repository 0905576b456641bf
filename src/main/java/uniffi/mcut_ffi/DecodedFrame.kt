package uniffi.mcut_ffi

/**
 * One decoded picture of a media item, in the given pixel format.
 */
data class DecodedFrame (
    var `mediaId`: kotlin.String, 
    var `sourceSeconds`: kotlin.Double, 
    var `width`: kotlin.UInt, 
    var `height`: kotlin.UInt, 
    var `format`: FrameFormat, 
    var `data`: kotlin.ByteArray
) {
    companion object
}
