/*
 * Encodes Service as one 4-byte int, so allocationSize is a constant 4.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeService : FfiConverterRustBuffer<Service> {
    // Enum variants are sent as 1-based indices
    override fun read(buf: ByteBuffer) = try {
        // A 0, negative or too-large value falls outside values() and is rethrown below.
        Service.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: Service) = 4UL

    override fun write(value: Service, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
