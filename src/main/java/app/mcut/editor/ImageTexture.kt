package app.mcut.editor

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.os.Handler
import android.view.Surface

// Holds one still image as an external texture, written once and then reused.
internal class ImageTexture(bitmap: Bitmap, handler: Handler) {
    val texture: Int
    val width: Int = bitmap.width
    val height: Int = bitmap.height

    private val surfaceTexture: SurfaceTexture
    private val surface: Surface

    init {
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        texture = ids[0]
        bindExternalTexture(texture)
        val signal = FrameSignal()
        surfaceTexture = SurfaceTexture(texture).apply {
            // The buffer matches the bitmap size, so drawing at 0,0 fills it exactly with no
            // scaling.
            setDefaultBufferSize(width, height)
            setOnFrameAvailableListener({ signal.arrived() }, handler)
        }
        surface = Surface(surfaceTexture)
        // Register for the frame before writing so the post cannot slip past await().
        signal.expect()
        // No hardware bitmaps: lockCanvas cannot render into them.
        val canvas = surface.lockCanvas(null)
        try {
            canvas.drawBitmap(bitmap, 0f, 0f, null)
        } finally {
            // Posting in finally unlocks the canvas even if drawBitmap throws.
            surface.unlockCanvasAndPost(canvas)
        }
        signal.await()
        // Latch the frame into the texture.
        surfaceTexture.updateTexImage()
    }

    /**
     * Call with the GL context that created the texture current on this thread. The Surface is
     * released before its SurfaceTexture.
     */
    fun close() {
        surface.release()
        surfaceTexture.release()
        GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
    }
}

/** Binds [texture] as an external texture, sampled linearly and clamped at the edges. */
internal fun bindExternalTexture(texture: Int) {
    val target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
    GLES20.glBindTexture(target, texture)
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
    GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
}
