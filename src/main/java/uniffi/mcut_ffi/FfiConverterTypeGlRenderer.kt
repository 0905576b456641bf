/*
 * Passes a GlRenderer across the boundary as a 64-bit handle. lower and write emit the value from
 * uniffiCloneHandle, while lift and read wrap a received handle in a new GlRenderer.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeGlRenderer: FfiConverter<GlRenderer, Long> {
    override fun lower(value: GlRenderer): Long = value.uniffiCloneHandle()

    override fun lift(value: Long): GlRenderer = GlRenderer(UniffiWithHandle, value)

    override fun read(buf: ByteBuffer): GlRenderer = lift(buf.getLong())

    /**
     * Always 8 bytes, the size of the Long handle that write puts in the buffer.
     */
    override fun allocationSize(value: GlRenderer) = 8UL

    override fun write(value: GlRenderer, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
