package uniffi.mcut_ffi

/**
 * Pixel layout of a frame buffer.
 */
enum class FrameFormat {
    
    RGBA,
    NV12,
    I420;
    companion object
}
