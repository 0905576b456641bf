package app.mcut.editor

import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaExtractor
import android.media.MediaFormat
import android.view.Surface
import kotlin.math.max

/**
 * The video track of one [MediaInput] through a decoder, onto [surface] when one is given, else
 * into images. Output buffers are handed out by index: the caller reads or renders each one, then
 * releases it. A decoded frame past the request waits for the next one.
 */
class VideoStream(input: MediaInput, surface: Surface?) : AutoCloseable {
    private val extractor = MediaExtractor()
    val decoder: MediaCodec
    private val info = MediaCodec.BufferInfo()
    private var started = false
    private var inputDone = false
    private var outputDone = false
    /** A decoded output past the last request, by index and PTS; -1 when none waits. */
    private var pending = -1
    private var pendingUs = 0L

    /** Whether a frame at or before the requests came out. */
    var hasCurrent = false
        private set
    /** The PTS of the latest such frame, in microseconds. */
    var currentUs = 0L
        private set

    init {
        try {
            input.setDataSource(extractor)
            val track = requireNotNull(selectFirst(extractor, "video/")) { "no video track" }
            val format = extractor.getTrackFormat(track)
            decoder = MediaCodec.createDecoderByType(requireNotNull(format.getString(MediaFormat.KEY_MIME)))
            try {
                // Without a surface the frames are read as flexible YUV images.
                if (surface == null) format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatYUV420Flexible)
                decoder.configure(format, surface, null, 0)
                decoder.start()
            } catch (e: Exception) {
                decoder.release()
                throw e
            }
        } catch (e: Exception) {
            extractor.release()
            throw e
        }
    }

    /**
     * Decodes forward to the last frame at or before [seconds] and returns its output index; the
     * frames passed over are released unshown. -1 when no new frame came out.
     */
    fun advance(seconds: Double): Int {
        val dueUs = ((seconds + 0.0005) * 1_000_000.0).toLong()
        // The first request starts at its own sync frame instead of the file's start.
        if (!started) seek(dueUs)
        var index = -1
        while (next() && pendingUs <= dueUs) {
            if (index >= 0) decoder.releaseOutputBuffer(index, false)
            index = take()
        }
        return index
    }

    /**
     * Decodes again from the sync frame before [dueUs] and hands each frame through [dueUs] to
     * [each] by PTS and index, at least the first one even when it lies past [dueUs].
     */
    fun decodeThrough(dueUs: Long, each: (Long, Int) -> Unit) {
        seek(dueUs)
        var any = false
        while (next() && (pendingUs <= dueUs || !any)) {
            any = true
            val pts = pendingUs
            each(pts, take())
        }
    }

    /** Makes the waiting output the current frame and returns its index. */
    private fun take(): Int {
        val index = pending
        pending = -1
        currentUs = pendingUs
        hasCurrent = true
        return index
    }

    private fun seek(us: Long) {
        if (pending >= 0) decoder.releaseOutputBuffer(pending, false)
        pending = -1
        if (started) decoder.flush()
        started = true
        extractor.seekTo(max(0L, us), MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        inputDone = false
        outputDone = false
    }

    /**
     * Makes sure a decoded frame waits in [pending]; false at the end of the stream, or after 300
     * polls in a row, each waiting up to 10 ms, brought nothing.
     */
    private fun next(): Boolean {
        var idle = 0
        while (pending < 0) {
            if (outputDone) return false
            if (!inputDone) inputDone = queueNextSample(decoder, extractor)
            val o = decoder.dequeueOutputBuffer(info, 10_000)
            if (o < 0) {
                if (++idle > 300) return false
                continue
            }
            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) outputDone = true
            // An empty end-of-stream buffer is no frame.
            if (info.size == 0 && outputDone) {
                decoder.releaseOutputBuffer(o, false)
                return false
            }
            pending = o
            pendingUs = info.presentationTimeUs
        }
        return true
    }

    override fun close() {
        runCatching { decoder.stop() }
        decoder.release()
        extractor.release()
    }
}

/** Selects the first track whose type starts with [prefix] and returns its index; null when there is none. */
internal fun selectFirst(extractor: MediaExtractor, prefix: String): Int? =
    (0 until extractor.trackCount).firstOrNull { track ->
        extractor.getTrackFormat(track).getString(MediaFormat.KEY_MIME)?.startsWith(prefix) == true
    }?.also { extractor.selectTrack(it) }
