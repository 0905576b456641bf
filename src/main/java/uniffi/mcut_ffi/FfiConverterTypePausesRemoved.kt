/*
 * Serializes PausesRemoved as its count followed by its seconds, each through its own converter;
 * read and write must keep this order, and allocationSize sums the sizes of the same two fields.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypePausesRemoved : FfiConverterRustBuffer<PausesRemoved> {
    override fun read(buf: ByteBuffer): PausesRemoved {
        return PausesRemoved(
            FfiConverterUInt.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: PausesRemoved) = (
            FfiConverterUInt.allocationSize(value.count) +
            FfiConverterDouble.allocationSize(value.seconds)
    )

    override fun write(value: PausesRemoved, buf: ByteBuffer) {
            FfiConverterUInt.write(value.count, buf)
            FfiConverterDouble.write(value.seconds, buf)
    }
}
