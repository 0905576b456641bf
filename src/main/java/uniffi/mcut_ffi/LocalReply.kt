/*
 * Pairs a reply string with an unsigned applied count; both fields are mutable.
 */
package uniffi.mcut_ffi

data class LocalReply (
    var `reply`: kotlin.String, 
    var `applied`: kotlin.UInt
) {
    
    companion object
}
