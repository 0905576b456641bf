/*
 * Converts CoverFrame to and from a byte buffer as two strings, an image flag and a source time in
 * seconds. read, allocationSize and write all use that sequence.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeCoverFrame: FfiConverterRustBuffer<CoverFrame> {
    override fun read(buf: ByteBuffer): CoverFrame {
        return CoverFrame(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterDouble.read(buf),
        )
    }

    override fun allocationSize(value: CoverFrame): ULong = (
            FfiConverterString.allocationSize(value.`sourceKind`) +
            FfiConverterString.allocationSize(value.`reference`) +
            FfiConverterBoolean.allocationSize(value.`isImage`) +
            FfiConverterDouble.allocationSize(value.`sourceSeconds`)
    )

    /**
     * sourceKind and reference are both strings, so writing them in the other order would still
     * decode cleanly, but with the two values swapped.
     */
    override fun write(value: CoverFrame, buf: ByteBuffer) {
        FfiConverterString.write(value.`sourceKind`, buf)
        FfiConverterString.write(value.`reference`, buf)
        FfiConverterBoolean.write(value.`isImage`, buf)
        FfiConverterDouble.write(value.`sourceSeconds`, buf)
    }
}
