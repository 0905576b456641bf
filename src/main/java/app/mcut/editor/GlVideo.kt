package app.mcut.editor

import android.media.MediaCodec
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import java.io.IOException
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.GlFrame
import uniffi.mcut_ffi.GlRenderer

/**
 * Encodes the timeline to H.264: each frame's video and image layers are drawn
 * by [GlRenderer] onto the encoder's input surface.
 *
 * Video sources are read through [SurfaceFrameReader]s kept in a [ReaderPool];
 * images are decoded once into an [ImageTexture] and reused. A source that
 * cannot deliver a frame is simply left out of that frame.
 */
class GlVideo @Throws(IOException::class) constructor(
    private val engine: Engine,
    muxer: Muxer,
    private val media: MediaSet,
    private val width: Int,
    private val height: Int,
    private val fps: Double,
    bitrate: Int,
) : Encoder(MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC), muxer), VideoTrack {

    /** The reader callbacks' thread. */
    private val callbacks = HandlerThread("mcut-frames").apply { start() }
    /**
     * Reader callbacks are posted to this thread's looper, not the caller's thread.
     */
    private val handler = Handler(callbacks.looper)

    /** The decode working set. */
    private val readers = ReaderPool<Pair<String, Int>, SurfaceFrameReader>(Exporter.MAX_DECODERS)
    private val images = HashMap<String, ImageTexture?>()

    private val egl: EglSurface
    private val renderer: GlRenderer

    private var closed = false

    init {
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height).apply {
            setInteger(MediaFormat.KEY_COLOR_FORMAT, CodecCapabilities.COLOR_FormatSurface)
            setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            setFloat(MediaFormat.KEY_FRAME_RATE, fps.toFloat())
            // An interval of 1 asks for a key frame every second of output.
            setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        }
        try {
            // MediaCodec needs this order: configure, then createInputSurface, then start.
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            egl = EglSurface(encoder.createInputSurface())
            encoder.start()

            // If the renderer can't be created, release the surface before failing.
            renderer = try {
                GlRenderer()
            } catch (failure: Exception) {
                egl.release()
                throw failure
            }
        } catch (failure: Exception) {
            // The callback thread is stopped here as well, because close() never runs when
            // construction throws.
            releaseEncoder()
            callbacks.quitSafely()
            throw failure
        }
    }

    @Throws(InterruptedException::class)
    override fun append(index: Int): Long {
        // Frame index to seconds: index 45 at 30 fps gives 1.5.
        val playhead = index / fps
        val slots = Slots()
        val layers = engine.frameRequests(playhead).mapNotNull { request ->
            val asset = media[request.mediaId] ?: return@mapNotNull null
            if (!asset.isImage) {
                // Readers are pooled by media id paired with the slot number from this frame's
                // slots.
                val reader = readers.get(request.mediaId to slots.next(request.mediaId)) {
                    SurfaceFrameReader(asset, handler)
                }
                // A reader that can't produce the requested frame drops only its own layer; the
                // frame is still drawn.
                val ready = reader != null && reader.frame(request.sourceSeconds)
                if (reader == null || !ready) {
                    return@mapNotNull null
                }
                return@mapNotNull GlFrame(
                    mediaId = request.mediaId,
                    sourceSeconds = request.sourceSeconds,
                    texture = reader.texture.toUInt(),
                    width = reader.width.toUInt(),
                    height = reader.height.toUInt(),
                )
            }
            // A failed decode is stored as null and retried on the next frame.
            val texture = images.getOrPut(request.mediaId) {
                // Images are decoded to the longer output side, e.g. 1920 for 1920x1080.
                runCatching { ImageTexture(asset.decodeImage(maxOf(width, height)), handler) }
                    .getOrElse { Log.w("mcut", "can't decode ${request.mediaId}", it); null }
            } ?: return@mapNotNull null
            GlFrame(
                mediaId = request.mediaId,
                sourceSeconds = request.sourceSeconds,
                texture = texture.texture.toUInt(),
                width = texture.width.toUInt(),
                height = texture.height.toUInt(),
            )
        }

        // Only the draw and the swap are timed; decoding above is not.
        val renderStart = System.nanoTime()
        val encoded = renderer.render(engine, playhead, layers, width.toUInt(), height.toUInt())
        // A failed draw throws IllegalStateException and ends the encode.
        check(encoded) { "GPU drawing failed" }
        // Index 45 at 30 fps gives 1_500_000_000 ns.
        egl.swap((index * 1e9 / fps).toLong()) // presentation time in nanoseconds
        val elapsedNs = System.nanoTime() - renderStart
        // Encoded output is drained after every frame, outside the timed span.
        drain()
        return elapsedNs
    }

    override fun finish() {
        // With surface input, end of stream is signalled here rather than through an input buffer.
        encoder.signalEndOfInputStream()
        drainRest()
    }

    override fun close() {
        // Repeated calls do nothing.
        if (closed) return
        closed = true
        // Readers and textures close before the renderer and the EGL surface; the callback thread
        // stops last.
        readers.closeAll()
        images.values.forEach { it?.close() }
        images.clear()
        renderer.close()
        releaseEncoder()
        egl.release()
        callbacks.quitSafely()
    }
}
