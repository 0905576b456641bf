/*
 * Passes Engine across the boundary as a Long handle: lower takes it from uniffiCloneHandle, and
 * lift wraps it with UniffiWithHandle. read and write move that Long as 8 bytes.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeEngine: FfiConverter<Engine, Long> {
    override fun lower(value: Engine): Long {
        return value.uniffiCloneHandle()
    }

    override fun lift(value: Long): Engine {
        return Engine(UniffiWithHandle, value)
    }

    override fun read(buf: ByteBuffer): Engine {
        return lift(buf.getLong())
    }

    override fun allocationSize(value: Engine) = 8UL

    override fun write(value: Engine, buf: ByteBuffer) {
        buf.putLong(lower(value))
    }
}
