package app.mcut.record

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import java.nio.ByteBuffer

/**
 * Turns interleaved 16-bit PCM into AAC-LC access units with the platform AAC encoder. Mono input
 * is encoded at the voice bitrate, anything else at the sound bitrate, both from [recordSettings].
 */
class AacEncoder(
    private val rate: Int,
    private val channels: Int,
    private val onFormat: (MediaFormat) -> Unit,
    private val onSample: (ByteBuffer, MediaCodec.BufferInfo) -> Unit,
) {
    private val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
    private val info = MediaCodec.BufferInfo()
    private var frames = 0L

    init {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels).apply {
            setInteger(
                MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC,
            )
            setInteger(
                MediaFormat.KEY_BIT_RATE,
                (if (channels == 1) recordSettings.voiceBitrate else recordSettings.soundBitrate).toInt(),
            )
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024)
        }
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
        } catch (e: Exception) {
            // A codec that fails to configure or start is released here, since the caller never
            // gets an encoder to release.
            codec.release()
            throw e
        }
    }

    /** Encodes `size` bytes of interleaved 16-bit PCM; a whole number of frames is accepted. */
    fun encode(pcm: ByteArray, size: Int = pcm.size) {
        val frame = 2 * channels
        var offset = 0
        while (offset < size) {
            val slot = codec.dequeueInputBuffer(WAIT_US)
            if (slot < 0) {
                // Encoder busy: drain its output, this input waits in the next slot.
                drain(false)
                continue
            }
            val input = codec.getInputBuffer(slot)!!
            input.clear()
            // Rounded down to whole frames so the frame count and timestamps stay exact. For
            // example, stereo has 4-byte frames, so 4099 free bytes queue 4096.
            val chunk = minOf(input.remaining(), size - offset).let { it - it % frame }
            input.put(pcm, offset, chunk)
            // The timestamp counts frames queued before this chunk. For example, 48000 frames at
            // 48000 Hz gives 1_000_000 µs.
            codec.queueInputBuffer(slot, 0, chunk, frames * 1_000_000L / rate, 0)
            frames += chunk / frame
            offset += chunk
            drain(false)
        }
    }

    /**
     * End of input: queues the end of stream, drains the encoder's remaining output and then
     * releases it. Call once, after the last [encode].
     */
    fun finish() {
        var slot: Int
        while (codec.dequeueInputBuffer(WAIT_US).also { slot = it } < 0) drain(false) // keep output flowing while waiting for the end slot
        codec.queueInputBuffer(
            slot, 0, 0, frames * 1_000_000L / rate, MediaCodec.BUFFER_FLAG_END_OF_STREAM,
        )
        drain(true)
        release()
    }

    /** Seconds of input queued so far. */
    val seconds get() = frames.toDouble() / rate

    private fun drain(toEnd: Boolean) {
        while (true) {
            val slot = codec.dequeueOutputBuffer(info, if (toEnd) WAIT_US else 0)
            when {
                // When draining to the end, an empty poll keeps waiting. Only the end-of-stream
                // buffer ends the loop.
                slot == MediaCodec.INFO_TRY_AGAIN_LATER -> if (!toEnd) return
                slot == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> onFormat(codec.outputFormat)
                slot >= 0 -> {
                    val sample = codec.getOutputBuffer(slot)!!
                    // Empty buffers and codec-config buffers are not passed to onSample. They are
                    // still released below.
                    if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                        sample.position(info.offset)
                        sample.limit(info.offset + info.size)
                        onSample(sample, info)
                    }
                    codec.releaseOutputBuffer(slot, false)
                    // Returns only after the end-of-stream buffer has been released back to the
                    // codec.
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
            }
        }
    }

    fun release() {
        if (released) return
        released = true
        // A failing stop must not keep the codec from being released.
        runCatching { codec.stop() }
        codec.release()
    }

    /**
     * Set by the first release, so finish() followed by release() stops and releases the codec
     * once.
     */
    private var released = false

    private companion object {
        const val WAIT_US = 10_000L
    }
}
