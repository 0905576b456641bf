/*
 * Groups string fields describing one tool with a list of clip-kind strings.
 */
package uniffi.mcut_ffi

data class ToolEntry (
    var `id`: kotlin.String, 
    var `op`: kotlin.String, 
    var `titleKey`: kotlin.String, 
    var `icon`: kotlin.String, 
    var `toolbar`: kotlin.String, 
    var `clipKinds`: List<kotlin.String>
) {
    companion object
}
