package uniffi.mcut_ffi

/**
 * A clip's effect and its intensity.
 */
data class EffectRecord (
    var `effect`: kotlin.String, 
    var `intensity`: kotlin.Float
) {
    companion object
}
