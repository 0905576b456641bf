/*
 * Carries a tool call's text output and a flag marking an error.
 */
package uniffi.mcut_ffi

data class ToolCallResult (
    var `text`: kotlin.String, 
    var `isError`: kotlin.Boolean
) {
    companion object
}
