/*
 * Names a media item, its source kind and reference, plus a seconds value.
 */
package uniffi.mcut_ffi

data class TrimFrame (
    var `mediaId`: kotlin.String, 
    var `sourceKind`: kotlin.String, 
    var `reference`: kotlin.String, 
    var `sourceSeconds`: kotlin.Double
) {
    companion object
}
