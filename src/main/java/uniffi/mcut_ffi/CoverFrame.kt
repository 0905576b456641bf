package uniffi.mcut_ffi

/**
 * The frame a project shows as its cover: where it comes from and at which second.
 */
data class CoverFrame (
    var `sourceKind`: kotlin.String, 
    var `reference`: kotlin.String, 
    var `isImage`: kotlin.Boolean, 
    var `sourceSeconds`: kotlin.Double
) {
    companion object
}
