/*
 * Moves ClipInfo records through a byte buffer field by field in one order used by all three
 * methods: id, trackId, kind, startSeconds, durationSeconds and label.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeClipInfo: FfiConverterRustBuffer<ClipInfo> {
    override fun read(buf: ByteBuffer): ClipInfo {
        // Four of the six fields are strings, including the first three in a row. This order must
        // match write exactly, or ids, track ids and kinds would swap without any error.
        return ClipInfo(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: ClipInfo): ULong = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`trackId`) +
            FfiConverterString.allocationSize(value.`kind`) +
            FfiConverterDouble.allocationSize(value.`startSeconds`) +
            FfiConverterDouble.allocationSize(value.`durationSeconds`) +
            FfiConverterString.allocationSize(value.`label`)
    )

    override fun write(value: ClipInfo, buf: ByteBuffer) {
        FfiConverterString.write(value.`id`, buf)
        FfiConverterString.write(value.`trackId`, buf)
        FfiConverterString.write(value.`kind`, buf)
        FfiConverterDouble.write(value.`startSeconds`, buf)
        FfiConverterDouble.write(value.`durationSeconds`, buf)
        FfiConverterString.write(value.`label`, buf)
    }
}
