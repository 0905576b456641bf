package uniffi.mcut_ffi

/**
 * Recording, encoding and mixing limits in one value. Durations are Double seconds. Rates, counts
 * and bitrates are unsigned, so they can never hold a negative value.
 */
data class RecordingSettings(
    /**
     * Display max short side.
     */
    var `maxShortSide`: UInt, 
    /**
     * Screen capture frame cap.
     */
    var `maxFps`: UInt, 
    /**
     * Repeat a held frame after this many seconds of no motion.
     */
    var `repeatStillAfterSeconds`: Double, 
    /**
     * Keyframe interval in seconds.
     */
    var `keyframeSeconds`: Double, 
    /**
     * Per-take length cap in seconds.
     */
    var `maxSeconds`: Double, 
    /**
     * Audio sample rate.
     */
    var `sampleRate`: UInt, 
    /**
     * Channel count.
     */
    var `channels`: UInt, 
    /**
     * Original sound bitrate.
     */
    var `soundBitrate`: UInt, 
    /**
     * Voiceover bitrate.
     */
    var `voiceBitrate`: UInt, 
    /**
     * Mic gain multiplier.
     */
    var `micGain`: Float, 
    /**
     * Mix chunk length in seconds.
     */
    var `mixChunkSeconds`: Double, 
    /**
     * Largest stream gap in seconds that is still tolerated.
     */
    var `streamToleranceSeconds`: Double, 
    /**
     * Minimum voiceover length in seconds.
     */
    var `minVoiceoverSeconds`: Double
) {
    /**
     * Empty so extension helpers can hang off RecordingSettings.Companion.
     */
    companion object
}
