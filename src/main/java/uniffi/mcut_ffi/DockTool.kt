package uniffi.mcut_ffi

/**
 * One dock entry; reasonKey says why it is disabled, when it is.
 */
data class DockTool (
    var `id`: kotlin.String, 
    var `enabled`: kotlin.Boolean, 
    var `reasonKey`: kotlin.String?, 
    var `on`: kotlin.Boolean
) {
    companion object
}
