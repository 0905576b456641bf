package uniffi.mcut_ffi

/**
 * A look: optional filter (null = none) + intensity + adjustments.
 */
data class LookRecord (
    var `filter`: kotlin.String?, 
    var `intensity`: kotlin.Float, 
    var `adjust`: AdjustRecord
) {
    
    /**
     * The empty companion lets extension functions be called as LookRecord.name().
     */
    companion object
}
