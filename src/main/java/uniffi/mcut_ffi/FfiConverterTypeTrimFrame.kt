/*
 * Converts TrimFrame through a RustBuffer as the mediaId, sourceKind and reference strings and
 * then sourceSeconds as a double, with read, write and allocationSize walking the fields in the
 * same order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTrimFrame : FfiConverterRustBuffer<TrimFrame> {
    override fun read(buf: ByteBuffer): TrimFrame {
        return TrimFrame(
            mediaId = FfiConverterString.read(buf),
            sourceKind = FfiConverterString.read(buf),
            reference = FfiConverterString.read(buf),
            sourceSeconds = FfiConverterDouble.read(buf),
        )
    }

    /**
     * Strings are sized by their content, so this total varies from value to value, and write
     * relies on it covering every byte it puts.
     */
    override fun allocationSize(value: TrimFrame): ULong =
        FfiConverterString.allocationSize(value.mediaId) +
            FfiConverterString.allocationSize(value.sourceKind) +
            FfiConverterString.allocationSize(value.reference) +
            FfiConverterDouble.allocationSize(value.sourceSeconds)

    override fun write(value: TrimFrame, buf: ByteBuffer) {
        FfiConverterString.write(value.mediaId, buf)
        FfiConverterString.write(value.sourceKind, buf)
        FfiConverterString.write(value.reference, buf)
        FfiConverterDouble.write(value.sourceSeconds, buf)
    }
}
