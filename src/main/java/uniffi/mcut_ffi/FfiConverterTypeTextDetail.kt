/*
 * Reads and writes a TextDetail as clipId, text and then a nested TextStyleRecord, handing every
 * field to its own converter.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTextDetail: FfiConverterRustBuffer<TextDetail> {
    override fun read(buf: ByteBuffer): TextDetail {
        return TextDetail(
            clipId = FfiConverterString.read(buf),
            text = FfiConverterString.read(buf),
            style = FfiConverterTypeTextStyleRecord.read(buf),
        )
    }

    /**
     * Sizes come from the same converters that write uses, so the space reserved matches what
     * write puts in the buffer.
     */
    override fun allocationSize(value: TextDetail) = (
            FfiConverterString.allocationSize(value.clipId) +
            FfiConverterString.allocationSize(value.text) +
            FfiConverterTypeTextStyleRecord.allocationSize(value.style)
    ).toULong()

    override fun write(value: TextDetail, buf: ByteBuffer) {
        FfiConverterString.write(value.clipId, buf)
        FfiConverterString.write(value.text, buf)
        FfiConverterTypeTextStyleRecord.write(value.style, buf)
    }
}
