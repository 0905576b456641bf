/*
 * Mutable value type holding a video output's size, frame rate, frame count and audio format.
 */
package uniffi.mcut_ffi

/**
 * A video output.
 */
data class OutputInfo(
    var `width`: UInt, 
    var `height`: UInt, 
    var `fps`: Double, 
    var `frameCount`: ULong, 
    var `hasAudio`: Boolean, 
    var `audioSampleRate`: UInt, 
    var `audioChannels`: UShort
) {
    /**
     * Empty, but gives a receiver for extension functions called as OutputInfo.something().
     */
    companion object
}
