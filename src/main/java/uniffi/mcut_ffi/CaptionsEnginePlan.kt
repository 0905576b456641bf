/*
 * Holds an optional model id and download, a fallback flag, and systemUnavailable, which defaults
 * to false.
 */
package uniffi.mcut_ffi

data class CaptionsEnginePlan (
    var modelId: kotlin.String?, 
    var fallback: kotlin.Boolean, 
    var download: kotlin.String?, 
    var systemUnavailable: kotlin.Boolean = false
) {
    companion object
}
