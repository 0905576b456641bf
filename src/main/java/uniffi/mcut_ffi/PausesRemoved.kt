package uniffi.mcut_ffi

/**
 * Summary of what silence removal cut away.
 */
data class PausesRemoved(
    var `count`: UInt, 
    var `seconds`: Double
) {
    /**
     * Empty so extension helpers can hang off PausesRemoved.Companion.
     */
    companion object
}
