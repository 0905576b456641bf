/*
 * Holds one clip's file name, duration, frame size and audio flag.
 */
package uniffi.mcut_ffi

data class CheckClip(
    var `fileName`: kotlin.String,
    var `durationSeconds`: kotlin.Double,
    var `width`: kotlin.UInt,
    var `height`: kotlin.UInt,
    var `hasAudio`: kotlin.Boolean
) {
    companion object
}
