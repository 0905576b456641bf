package app.mcut.editor

import android.media.MediaCodec
import android.media.MediaFormat

/**
 * A MediaCodec [encoder] whose output goes into one track of a [Muxer]; the track is added when
 * the encoder tells its format.
 */
abstract class Encoder(protected val encoder: MediaCodec, private val muxer: Muxer) : AutoCloseable {
    private val info = MediaCodec.BufferInfo()
    /** The muxer track, -1 until the encoder's format is known. */
    private val track = intArrayOf(-1)
    private var released = false

    /** Writes what the encoder has ready now. */
    protected fun drain() = drainInto(encoder, muxer, info, track, false)

    /** Writes everything up to the end of the stream. */
    protected fun drainRest() = drainInto(encoder, muxer, info, track, true)

    /** Ends the input with an empty end-of-stream buffer and writes the rest. */
    open fun finish() {
        var index = encoder.dequeueInputBuffer(10_000)
        while (index < 0) {
            drain()
            index = encoder.dequeueInputBuffer(10_000)
        }
        encoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        drainRest()
    }

    override fun close() = releaseEncoder()

    /** Configures the encoder for [format] and starts it; a codec that refuses is released. */
    protected fun configureAndStart(format: MediaFormat) {
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            encoder.start()
        } catch (failure: Exception) {
            releaseEncoder()
            throw failure
        }
    }

    /** Stops and releases the codec; repeated calls do nothing. */
    protected fun releaseEncoder() {
        if (released) return
        released = true
        runCatching { encoder.stop() }
        encoder.release()
    }
}
