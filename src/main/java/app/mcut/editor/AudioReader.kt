/*
 * Feeds compressed audio from a MediaExtractor through a MediaCodec decoder and keeps the raw
 * output bytes in a growable array, returning a copy for a requested time range as DecodedAudio.
 * read decides whether to seek, then calls decodeSome until the buffered bytes reach the requested
 * end or output ends, and finally drops frames before the requested start. decodeSome shares its
 * state with read and seek: the window's start time, its byte length, the sample rate, the channel
 * count and the decoded end. close releases the codec and the extractor.
 */
package app.mcut.editor

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import kotlin.math.max
import kotlin.math.min
import uniffi.mcut_ffi.DecodedAudio

// Decodes a source audio track into an in-memory 16-bit PCM window so the engine can take time slices.
// The window is trimmed from the front on each read and re-seeked when a request jumps away from it.
class AudioReader(input: MediaInput) : AutoCloseable {
    private val extractor = MediaExtractor()
    /**
     * Null when no audio track was found; init then marks output done, so read returns null
     * without decoding.
     */
    private val decoder: MediaCodec?
    private val info = MediaCodec.BufferInfo()
    /**
     * Starts at 64 KiB and grows in decodeSome; only the first length bytes are valid.
     */
    private var pcm = ByteArray(1 shl 16)
    private var length = 0
    private var start = 0.0
    /**
     * Stays 0 until the first non-empty output buffer arrives, and read returns null while it is
     * 0.
     */
    private var rate = 0
    private var channels = 0
    private var decodedEnd = 0.0
    private var decodedAny = false
    private var inputDone = false
    private var outputDone = false
    /**
     * Set once the codec has produced a buffer or a format change, so seek flushes only a codec
     * that has been used.
     */
    private var outputSeen = false

    /**
     * Two bytes per interleaved sample, so stereo frames are 4 bytes.
     */
    private val frameSize get() = channels * 2
    private val frames get() = if (channels > 0) length / frameSize else 0

    init {
        try {
            input.setDataSource(extractor)
            val index = selectFirst(extractor, "audio/")
            decoder = index?.let {
                val format = extractor.getTrackFormat(it)
                MediaCodec.createDecoderByType(requireNotNull(format.getString(MediaFormat.KEY_MIME))).apply {
                    // If configure or start throws, the codec is released here and the outer catch
                    // releases the extractor, so a failed constructor leaves nothing open.
                    try {
                        configure(format, null, null, 0)
                        start()
                    } catch (e: Exception) {
                        release()
                        throw e
                    }
                }
            }
        } catch (e: Exception) {
            extractor.release()
            throw e
        }
        if (decoder == null) outputDone = true
    }

    fun read(from: Double, to: Double, mediaId: String): DecodedAudio? {
        if (decoder != null) {
            // Seek when the request starts before the buffered window or well past the decoded end.
            val windowStart = if (length > 0) start else decodedEnd
            // The windowStart > SLACK guard skips backward seeks when the window starts within 50 ms
            // of zero. Example: window at 2.0 s, from 1.9 seeks, from 1.97 does not.
            if ((decodedAny && from < windowStart - SLACK && windowStart > SLACK) || from > decodedEnd + 1.0) {
                seek(from)
            }
        }
        // Counts consecutive calls that delivered no data; each call can wait up to 20 ms in its
        // dequeues, so 300 misses stop a stalled decoder.
        var idle = 0
        // Example: start 2.0 s, rate 48000 and 96000 frames reach 4.0 s, so a request ending at
        // 4.0 stops decoding.
        while (!outputDone && (rate == 0 || length == 0 || start + frames.toDouble() / rate < to)) {
            if (decodeSome()) idle = 0
            else if (++idle > 300) break
        }
        if (rate == 0) return null
        // Frames to drop, clamped to [0, frames]. Example: start 2.0, from 2.5, rate 48000 gives
        // 24000 frames, or 96000 bytes in stereo.
        val begin = min(frames, max(0, ((from - start) * rate).toInt()))
        if (begin > 0) {
            System.arraycopy(pcm, begin * frameSize, pcm, 0, length - begin * frameSize)
            length -= begin * frameSize
            start += begin.toDouble() / rate
        }
        return DecodedAudio(
            mediaId,
            start,
            rate.toUInt(),
            channels.toUShort(),
            pcm.copyOf(length),
        )
    }

    private fun seek(from: Double) {
        val codec = decoder ?: return
        if (outputSeen || inputDone) codec.flush()
        // Seconds become microseconds, with negatives clamped to 0; the previous sync point can
        // land before from, and read trims those leading frames.
        extractor.seekTo((max(0.0, from) * 1_000_000).toLong(), MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        inputDone = false
        outputDone = false
        length = 0
        // Lets the seek test in read measure from the new position until output arrives.
        decodedEnd = from
        decodedAny = false
    }

    private fun decodeSome(): Boolean {
        val codec = decoder ?: return false
        if (!inputDone) inputDone = queueNextSample(codec, extractor)
        val o = codec.dequeueOutputBuffer(info, 10_000)
        if (o >= 0 || o == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) outputSeen = true
        // Negative codes hold no buffer, so they return without a release.
        if (o < 0) return false
        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputDone = true
        val delivered = info.size > 0
        if (delivered) {
            if (rate == 0) {
                codec.outputFormat.run {
                    rate = getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    channels = getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                }
            }
            val seconds = info.presentationTimeUs / 1_000_000.0
            // The window is anchored to the timestamp of the first buffer after it empties.
            if (length == 0) start = seconds
            // Example: size 65536, length 60000, 8192 incoming gives max(131072, 68192) = 131072.
            if (length + info.size > pcm.size) pcm = pcm.copyOf(max(pcm.size * 2, length + info.size))
            codec.getOutputBuffer(o)!!.run {
                position(info.offset)
                get(pcm, length, info.size)
            }
            length += info.size
            // Example: 4096 stereo bytes at 48000 Hz are 1024 frames, about 0.0213 s past the
            // timestamp.
            decodedEnd = seconds + info.size.toDouble() / frameSize / rate
            decodedAny = true
        }
        codec.releaseOutputBuffer(o, false)
        return delivered
    }

    override fun close() {
        decoder?.run {
            // A failing stop must not skip release.
            runCatching { stop() }
            release()
        }
        extractor.release()
    }

    private companion object {
        const val SLACK = 0.05
    }
}

/**
 * Hands the extractor's next sample to [codec] if an input buffer frees up within 10 ms; true once
 * the end of the stream is queued.
 */
internal fun queueNextSample(codec: MediaCodec, extractor: MediaExtractor): Boolean {
    val i = codec.dequeueInputBuffer(10_000)
    if (i < 0) return false
    val read = extractor.readSampleData(codec.getInputBuffer(i)!!, 0)
    if (read < 0) {
        codec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        return true
    }
    // sampleTime is read before advance so the timestamp belongs to the queued sample.
    codec.queueInputBuffer(i, 0, read, extractor.sampleTime, 0)
    extractor.advance()
    return false
}
