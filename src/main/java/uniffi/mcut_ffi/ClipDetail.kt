/*
 * Mutable value describing one clip's timing, speed, volume, fades and audio, with flags marking
 * main and caption clips.
 */
package uniffi.mcut_ffi

data class ClipDetail(
    var `clipId`: kotlin.String, 
    var `kind`: kotlin.String, 
    var `startSeconds`: kotlin.Double, 
    var `durationSeconds`: kotlin.Double, 
    var `speed`: kotlin.Double, 
    var `volume`: kotlin.Float, 
    var `fadeInSeconds`: kotlin.Double, 
    var `fadeOutSeconds`: kotlin.Double, 
    var `hasAudio`: kotlin.Boolean, 
    var `isMain`: kotlin.Boolean, 
    /**
     * Whether it is a caption clip
     */
    var `isCaption`: kotlin.Boolean
) {
    /**
     * An empty companion still lets code declare extensions on ClipDetail.Companion.
     */
    companion object
}
