package app.mcut.editor

import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.opengl.GLES20
import android.os.Handler
import android.view.Surface

/**
 * Decodes one video onto an external [texture], for the GL context current on the thread that
 * made it. Like [FrameReader], a request behind the stream decodes again from the sync frame
 * before it; one ahead decodes forward only.
 */
internal class SurfaceFrameReader(input: MediaInput, handler: Handler) : AutoCloseable {
    val texture: Int
    /** The size of the frame on the texture. */
    var width = 0
        private set
    var height = 0
        private set

    private val signal = FrameSignal()
    private val surfaceTexture: SurfaceTexture
    private val surface: Surface
    private val stream: VideoStream

    init {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        texture = ids[0]
        bindExternalTexture(texture)
        surfaceTexture = SurfaceTexture(texture).apply { setOnFrameAvailableListener({ signal.arrived() }, handler) }
        surface = Surface(surfaceTexture)
        stream = try {
            VideoStream(input, surface)
        } catch (e: Exception) {
            release()
            throw e
        }
    }

    /** Puts the frame at [seconds] on the texture; false before the video's first frame or when none came out. */
    @Throws(InterruptedException::class)
    fun frame(seconds: Double): Boolean {
        val dueUs = ((seconds + 0.0005) * 1_000_000.0).toLong()
        if (stream.hasCurrent && dueUs < stream.currentUs) {
            // Only the last frame decoded is shown; the ones before it are released unshown.
            var last = -1
            stream.decodeThrough(dueUs) { _, index ->
                if (last >= 0) stream.decoder.releaseOutputBuffer(last, false)
                last = index
            }
            if (last >= 0) show(last)
        } else {
            val index = stream.advance(seconds)
            if (index >= 0) show(index)
        }
        return stream.hasCurrent && width > 0
    }

    /** Renders output [index] to the surface and latches it into the texture. */
    private fun show(index: Int) {
        // Expect before rendering, so an earlier frame's signal can't end the wait.
        signal.expect()
        stream.decoder.releaseOutputBuffer(index, true)
        signal.await()
        surfaceTexture.updateTexImage()
        stream.decoder.outputFormat.run {
            // The crop, where the decoder gives one, is the picture; the rest is padding.
            width = if (containsKey("crop-right")) getInteger("crop-right") - getInteger("crop-left") + 1 else getInteger(MediaFormat.KEY_WIDTH)
            height = if (containsKey("crop-bottom")) getInteger("crop-bottom") - getInteger("crop-top") + 1 else getInteger(MediaFormat.KEY_HEIGHT)
        }
    }

    private fun release() {
        surface.release()
        surfaceTexture.release()
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
    }

    override fun close() {
        stream.close()
        release()
    }
}
