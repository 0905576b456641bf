package uniffi.mcut_ffi

/**
 * A media frame already in a GL texture.
 */
data class GlFrame (
    var `mediaId`: kotlin.String, 
    var `sourceSeconds`: kotlin.Double, 
    var `texture`: kotlin.UInt, 
    var `width`: kotlin.UInt, 
    var `height`: kotlin.UInt
) {
    companion object
}
