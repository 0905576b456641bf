package uniffi.mcut_ffi

/**
 * Project-level metadata: name, duration, aspect ratio,
 * clip count, and an optional cover frame.
 */
data class ProjectInfo(
    var `name`: kotlin.String, 
    var `durationSeconds`: Double, 
    var `aspect`: kotlin.String, 
    var `clipCount`: UInt, 
    var `cover`: CoverFrame?
) {
    /**
     * Empty so extension helpers can hang off ProjectInfo.Companion.
     */
    companion object
}
