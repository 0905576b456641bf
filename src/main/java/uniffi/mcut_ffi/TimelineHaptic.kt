package uniffi.mcut_ffi

/**
 * 타입드 햅틱 이벤트.
 */
enum class TimelineHaptic {
    
    /**
     * Declaration order fixes the ordinals, so reordering changes SELECTION (0) and IMPACT (1).
     */
    SELECTION,
    IMPACT;
    companion object
}
