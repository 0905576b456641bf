package uniffi.mcut_ffi

/**
 * What a drag that just began is doing: nothing, moving a clip or trimming a clip's edge.
 */
enum class DragKind {
    
    NONE,
    MOVE,
    TRIM;
    companion object
}
