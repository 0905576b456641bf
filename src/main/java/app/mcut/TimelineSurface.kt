package app.mcut

import android.content.Context
import android.os.Build
import android.view.Choreographer
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView

import app.mcut.editor.Haptics

import com.sun.jna.JNIEnv
import com.sun.jna.Memory
import com.sun.jna.Pointer

import uniffi.mcut_ffi.FrameFormat
import uniffi.mcut_ffi.Timeline

/**
 * Paints a [Timeline] into a [SurfaceView] through the native window at each
 * Choreographer frame.
 *
 * On API 30+ the surface asks for 120 fps; Choreographer caps to the display.
 * `onFrame` reports drawn frames and the moment the loop goes quiet.
 */
class TimelineSurface(context: Context, timeline: Timeline) :
    SurfaceView(context), SurfaceHolder.Callback, Choreographer.FrameCallback {

    var timeline: Timeline = timeline
        set(value) {
            // Assigning an equal timeline neither republishes the viewport nor schedules a frame.
            if (value != field) {
                field = value
                setViewport()
            }
        }

    /** Called with false after each drawn frame, and with true when the loop goes quiet. */
    var onFrame: (idle: Boolean) -> Unit = {}

    /** While true the frame loop keeps running even when nothing animates. */
    var touching: Boolean = false

    val haptics = Haptics(this)

    private var window: Pointer? = null
    private var scheduled = false
    /**
     * Laid out as the NDK ANativeWindow_Buffer: width at 0, height at 4, stride at 8, bits pointer
     * at 16.
     */
    private val buffer = Memory(NativeWindow.BUFFER_SIZE)

    private var widthPx = 0
    private var heightPx = 0
    var revision = 0uL

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        window = NativeWindow.ANativeWindow_fromSurface(JNIEnv.CURRENT, holder.surface)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            holder.surface.setFrameRate(120f, Surface.FRAME_RATE_COMPATIBILITY_DEFAULT)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        window?.let { NativeWindow.ANativeWindow_setBuffersGeometry(it, width, height, NativeWindow.FORMAT_RGBA_8888) }
        widthPx = width
        heightPx = height
        setViewport()
    }

    /** Publish the current measurements in density-independent units and request a frame. */
    private fun setViewport() {
        // For example, 1080 px at density 2.75 is about 392.7 units.
        val density = resources.displayMetrics.density
        timeline.setViewport(
            widthPx / density,
            heightPx / density,
            density,
        )
        requestFrame()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        window?.let { NativeWindow.ANativeWindow_release(it) }
        // Cleared so draw returns false until the next surfaceCreated.
        window = null
    }

    /** Schedule one frame if none is pending. */
    fun requestFrame() {
        if (!scheduled) {
            scheduled = true
            Choreographer.getInstance().postFrameCallback(this)
        }
    }

    /** Cancel the pending frame; [requestFrame] re-arms the loop. */
    fun stop() {
        Choreographer.getInstance().removeFrameCallback(this)
        // Reset so the next requestFrame posts again.
        scheduled = false
    }

    override fun doFrame(frameTimeNanos: Long) {
        // Cleared first so a requestFrame during this callback can post the next frame.
        scheduled = false
        val t0 = System.nanoTime()
        // Frame time in seconds; timing and onFrame(false) happen only when tick asks for a frame
        // and draw succeeds.
        if (timeline.tick(frameTimeNanos / 1e9) && draw()) {
            // Feed the render time (ms) back to the timeline.
            timeline.frameDone((System.nanoTime() - t0) / 1e6)
            onFrame(false)
        }
        // Drained every frame, even when nothing was drawn.
        haptics.drain(timeline)
        // Continue while anything animates; otherwise go quiet until the next request.
        if (timeline.isAnimating() || touching) requestFrame() else onFrame(true)
    }

    /** Render at the locked buffer's pixel size. Returns false when there is no window,
     *  the lock fails or rendering throws. */
    private fun draw(): Boolean {
        val w = window ?: return false
        // A failed lock returns before the try, so there is no unlock for a lock that never
        // happened.
        if (NativeWindow.ANativeWindow_lock(w, buffer, null) != 0) return false
        try {
            val width = buffer.getInt(0)
            val height = buffer.getInt(4)
            val stride = buffer.getInt(8)
            val bits = Pointer.nativeValue(buffer.getPointer(16))
            // Stride is in pixels; four bytes per RGBA_8888 pixel give the row size, e.g. stride
            // 1088 is 4352 bytes.
            timeline.renderInto(bits.toULong(), width.toUInt(), height.toUInt(), (stride * 4).toUInt(), FrameFormat.RGBA)
            return true
        } catch (e: Exception) {
            // A failed render skips the frame.
            return false
        } finally {
            // Runs after both success and a caught render failure, so every successful lock is
            // unlocked and posted.
            NativeWindow.ANativeWindow_unlockAndPost(w)
        }
    }
}
