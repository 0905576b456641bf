package uniffi.mcut_ffi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * A retained native GPU renderer that draws an engine's frame from GL textures onto the current
 * surface; it is built like [Timeline].
 */
public open class GlRenderer: Disposable, AutoCloseable
{

    // The owned native handle. 0 marks an object built with NoHandle.
    protected val handle: Long
    // This is null only for NoHandle objects.
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1 for the object's own reference; each callWithHandle adds one for its call, and
    // the native renderer is freed when the count reaches 0.
    private val callCounter: AtomicLong = AtomicLong(1)

    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * Creates an object without a native handle. Any call that needs the
     * handle fails.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        this.handle = 0L
        this.cleanable = null
    }

    constructor() :
        this(UniffiWithHandle,
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_constructor_glrenderer_new(status)
}
    )

    public val uniffiIsDestroyed: Boolean
        get() = this.wasDestroyed.get()

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Every method goes through here; the lambda gets a fresh clone of the handle.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        try {
            return block(this.uniffiCloneHandle())
        } finally {
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Frees the native renderer for the given handle; a zero handle is a no-op.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0L) {
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_mcut_ffi_fn_free_glrenderer(handle, status)
            }
        }
    }

    public fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
    return uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_clone_glrenderer(handle, status)
}
    }

    /**
     * Draw `engine`'s frame at `seconds` from the textures in `frames`; false when drawing failed.
     */
    fun `render`(`engine`: Engine, `seconds`: kotlin.Double, `frames`: List<GlFrame>, `width`: kotlin.UInt, `height`: kotlin.UInt): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_glrenderer_render(it,
        FfiConverterTypeEngine.lower(`engine`),
        FfiConverterDouble.lower(`seconds`),
        FfiConverterSequenceTypeGlFrame.lower(`frames`),
        FfiConverterUInt.lower(`width`),
        FfiConverterUInt.lower(`height`),status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    companion object
}
