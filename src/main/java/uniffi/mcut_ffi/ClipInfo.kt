/*
 * Value for one clip's id, owning track, kind, timeline span and label.
 */
package uniffi.mcut_ffi

data class ClipInfo(
    var `id`: kotlin.String, 
    var `trackId`: kotlin.String, 
    var `kind`: kotlin.String, 
    var `startSeconds`: kotlin.Double, 
    var `durationSeconds`: kotlin.Double, 
    var `label`: kotlin.String
) {
    companion object
}
