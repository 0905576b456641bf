package uniffi.mcut_ffi

/**
 * Everything the host needs to drive one export: dimensions, frame rate,
 * bitrates and the estimated size.
 */
data class ExportPlan (
    /**
     * The resolution preset this plan resolves.
     */
    var `resolution`: String, 
    /**
     * The render width in pixels.
     */
    var `width`: UInt, 
    /**
     * The render height in pixels.
     */
    var `height`: UInt, 
    /**
     * The resolved frame rate.
     */
    var `fps`: UInt, 
    /**
     * The number of frames to render.
     */
    var `frameCount`: ULong, 
    /**
     * The resolved video bitrate, bits/sec.
     */
    var `videoBitrate`: UInt, 
    /**
     * The resolved audio bitrate, bits/sec.
     */
    var `audioBitrate`: UInt, 
    /**
     * Whether the project has audio to carry.
     */
    var `hasAudio`: Boolean, 
    /**
     * Estimated output size in bytes.
     */
    var `estimatedBytes`: ULong
) {
    /**
     * The bitrates are UInt, which caps them at 4,294,967,295 bits/sec. frameCount and
     * estimatedBytes are ULong, so they can exceed that range.
     */
    companion object
}
