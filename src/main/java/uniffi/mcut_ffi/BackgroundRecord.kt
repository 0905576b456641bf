/*
 * Holds a background kind string and an optional color, which may be null.
 */
package uniffi.mcut_ffi

data class BackgroundRecord (
    var kind: kotlin.String
    , var color: kotlin.String?
) {
    companion object
}
