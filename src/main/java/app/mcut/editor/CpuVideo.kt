package app.mcut.editor

import android.media.Image
import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.util.Log
import uniffi.mcut_ffi.DecodedFrame
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.FrameFormat

/**
 * Encodes the timeline to H.264 from frames the [Engine] composes on the CPU, in I420, from the
 * decoded source frames ([SourceFrames]). The drawing is at the engine's own output size, or at
 * [width]×[height] when [scale] says the export size differs from it.
 */
internal class CpuVideo(
    private val engine: Engine,
    muxer: Muxer,
    media: MediaSet,
    private val width: Int,
    private val height: Int,
    private val fps: Double,
    bitrate: Int,
    private val scale: Boolean,
) : Encoder(MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC), muxer), VideoTrack {

    private val sources = SourceFrames(media, width, height)

    init {
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatYUV420Flexible)
            setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            setFloat(MediaFormat.KEY_FRAME_RATE, fps.toFloat())
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        }
        configureAndStart(format)
    }

    override fun append(index: Int): Long {
        val playhead = index / fps
        val frames = sources.at(engine, playhead)
        // Only the composing is timed; decoding above and encoding below are not.
        val start = System.nanoTime()
        val i420 = if (scale) engine.renderPreview(playhead, frames, width.toUInt(), height.toUInt(), FrameFormat.I420)
            else engine.renderFrame(playhead, frames, FrameFormat.I420)
        val elapsedNs = System.nanoTime() - start
        var input = encoder.dequeueInputBuffer(10_000)
        while (input < 0) {
            // No free input buffer: draining output frees one.
            drain()
            input = encoder.dequeueInputBuffer(10_000)
        }
        // The encoder's own layout when it gives an image, else I420 as it is.
        val image = encoder.getInputImage(input)
        if (image != null) fill(image, i420)
        else encoder.getInputBuffer(input)!!.apply { clear(); put(i420) }
        encoder.queueInputBuffer(input, 0, i420.size, (index * 1_000_000L / fps).toLong(), 0)
        drain()
        return elapsedNs
    }

    /** Writes the I420 planes of [data] into [image] at its strides. */
    private fun fill(image: Image, data: ByteArray) {
        val cw = (width + 1) / 2
        val ch = (height + 1) / 2
        image.planes.forEachIndexed { p, plane ->
            val w = if (p == 0) width else cw
            val h = if (p == 0) height else ch
            val base = if (p == 0) 0 else width * height + (p - 1) * cw * ch
            val buffer = plane.buffer
            for (y in 0 until h) {
                if (plane.pixelStride == 1) {
                    buffer.position(y * plane.rowStride)
                    buffer.put(data, base + y * w, w)
                } else for (x in 0 until w) {
                    buffer.put(y * plane.rowStride + x * plane.pixelStride, data[base + y * w + x])
                }
            }
        }
    }

    override fun close() {
        sources.close()
        releaseEncoder()
    }
}

/**
 * The decoded source frames one moment of the timeline needs, for the engine to compose on the
 * CPU: video through [FrameReader]s kept open across calls and pooled by media and slot, images
 * decoded once at the longer side of [width]×[height]. A source that can't give its frame is left
 * out.
 */
internal class SourceFrames(private val media: MediaSet, private val width: Int, private val height: Int) : AutoCloseable {
    private val readers = ReaderPool<Pair<String, Int>, FrameReader>(Exporter.MAX_DECODERS)
    private val images = HashMap<String, DecodedFrame?>()

    fun at(engine: Engine, seconds: Double): List<DecodedFrame> {
        val slots = Slots()
        return engine.frameRequests(seconds).mapNotNull { request ->
            val asset = media[request.mediaId] ?: return@mapNotNull null
            if (asset.isImage) {
                // A failed decode is stored as null and tried again on the next frame.
                images.getOrPut(request.mediaId) {
                    runCatching { asset.decodeImage(maxOf(width, height)).toDecodedFrame(request.mediaId) }
                        .getOrElse { Log.w("mcut", "can't decode ${request.mediaId}", it); null }
                }?.copy(sourceSeconds = request.sourceSeconds)
            } else {
                readers.get(request.mediaId to slots.next(request.mediaId)) { FrameReader(asset, width, height) }
                    ?.frame(request.sourceSeconds, request.mediaId)
            }
        }
    }

    override fun close() = readers.closeAll()
}
