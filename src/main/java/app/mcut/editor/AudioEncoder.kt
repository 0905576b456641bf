package app.mcut.editor

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat

/**
 * An [Encoder] for an AAC audio track, fed interleaved 16-bit PCM.
 */
internal class AudioEncoder(
    muxer: Muxer,
    private val rate: Int,
    private val channels: Int,
    bitrate: Int,
) : Encoder(MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC), muxer) {

    init {
        val format = MediaFormat.createAudioFormat(
            MediaFormat.MIMETYPE_AUDIO_AAC,
            rate,
            channels,
        )
        format.setInteger(
            MediaFormat.KEY_AAC_PROFILE,
            MediaCodecInfo.CodecProfileLevel.AACObjectLC,
        )
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 64 * 1024)
        configureAndStart(format)
    }

    /**
     * Queue one chunk of interleaved s16 PCM ([pcm], starting at absolute frame
     * [startFrame]). Timestamps are derived from the frame position; when the
     * codec has no free input buffer, pending output is drained first.
     */
    fun append(pcm: ByteArray, startFrame: Long) {
        // Bytes per frame are two per 16-bit sample per channel, e.g. 4 for stereo.
        val inputPerFrame = channels * 2
        var offset = 0
        while (offset < pcm.size) {
            val index = encoder.dequeueInputBuffer(10_000)
            // No input buffer came free within 10 ms; draining output frees the codec before
            // retrying.
            if (index < 0) {
                drain()
                continue
            }
            val buffer = encoder.getInputBuffer(index)!!
            buffer.clear()
            val take = minOf(buffer.remaining(), pcm.size - offset)
            // Trim to whole frames so no frame straddles two buffers and the frame count below
            // stays exact.
            val aligned = take - take % inputPerFrame
            buffer.put(pcm, offset, aligned)
            // Multiply before dividing to keep precision: 2205 frames past frame 0 at 44100 Hz
            // gives 50000 µs.
            val presentationUs =
                (startFrame + offset / inputPerFrame) * 1_000_000L / rate
            encoder.queueInputBuffer(index, 0, aligned, presentationUs, 0)
            offset += aligned
        }
        drain()
    }
}
