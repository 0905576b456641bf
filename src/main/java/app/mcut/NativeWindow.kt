package app.mcut

import com.sun.jna.JNIEnv
import com.sun.jna.Native
import com.sun.jna.NativeLibrary
import com.sun.jna.Pointer

import kotlin.jvm.JvmStatic

/**
 * The small slice of NDK `ANativeWindow` mapped through JNA, called on a preview Surface.
 */
internal object NativeWindow {
    /** `WINDOW_FORMAT_RGBA_8888`. */
    const val FORMAT_RGBA_8888 = 1

    /** Bytes to allocate for the buffer descriptor `ANativeWindow_lock` fills. */
    const val BUFFER_SIZE = 48L

    /**
     * Binds the external functions below to libandroid; "allow-objects" lets the Surface pass as a
     * plain object.
     */
    init {
        Native.register(
            NativeWindow::class.java,
            NativeLibrary.getInstance("android", mapOf("allow-objects" to true))
        )
    }

    /**
     * Returns an acquired reference that must be given back with ANativeWindow_release; null when
     * the Surface has no window.
     */
    @JvmStatic external fun ANativeWindow_fromSurface(
        env: JNIEnv,
        surface: Any,
    ): Pointer?

    @JvmStatic external fun ANativeWindow_setBuffersGeometry(
        window: Pointer,
        width: Int,
        height: Int,
        format: Int,
    ): Int

    /**
     * Returns 0 on success; each successful lock needs an unlockAndPost before the next lock.
     */
    @JvmStatic external fun ANativeWindow_lock(
        window: Pointer,
        buffer: Pointer,
        dirtyBounds: Pointer?,
    ): Int

    @JvmStatic external fun ANativeWindow_unlockAndPost(
        window: Pointer,
    ): Int

    @JvmStatic external fun ANativeWindow_release(
        window: Pointer,
    )
}
