/*
 * Pairs a source time in seconds with RGBA bytes; data-class equality compares rgba by array
 * identity, not contents.
 */
package uniffi.mcut_ffi

data class SceneFrame(
    var `sourceSeconds`: kotlin.Double, 
    var `rgba`: kotlin.ByteArray, 
) {
    companion object
}
