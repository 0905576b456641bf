/*
 * Carries a chroma key setting: a color string plus strength and softness floats.
 */
package uniffi.mcut_ffi

data class ChromaRecord(
    var `color`: kotlin.String, 
    var `strength`: kotlin.Float, 
    var `softness`: kotlin.Float
) {
    
    companion object
}
