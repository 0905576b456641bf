/*
 * Carries a ClipDetail's eleven fields across the FFI boundary in one fixed order shared by read,
 * allocationSize and write: two strings, three doubles, a float, two more doubles and three
 * booleans. allocationSize must cover every field that write emits, because the buffer is sized
 * from that result before writing starts.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeClipDetail: FfiConverterRustBuffer<ClipDetail> {
    override fun read(buf: ByteBuffer): ClipDetail {
        // Several neighbouring fields share a type: startSeconds, durationSeconds and speed are
        // all doubles, and the three flags are all booleans. A misordered read here would not
        // throw, but it would assign values to the wrong properties.
        return ClipDetail(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ClipDetail): ULong = (
            FfiConverterString.allocationSize(value.`clipId`) +
            FfiConverterString.allocationSize(value.`kind`) +
            FfiConverterDouble.allocationSize(value.`startSeconds`) +
            FfiConverterDouble.allocationSize(value.`durationSeconds`) +
            FfiConverterDouble.allocationSize(value.`speed`) +
            FfiConverterFloat.allocationSize(value.`volume`) +
            FfiConverterDouble.allocationSize(value.`fadeInSeconds`) +
            FfiConverterDouble.allocationSize(value.`fadeOutSeconds`) +
            FfiConverterBoolean.allocationSize(value.`hasAudio`) +
            FfiConverterBoolean.allocationSize(value.`isMain`) +
            FfiConverterBoolean.allocationSize(value.`isCaption`)
    )

    override fun write(value: ClipDetail, buf: ByteBuffer) {
        FfiConverterString.write(value.`clipId`, buf)
        FfiConverterString.write(value.`kind`, buf)
        FfiConverterDouble.write(value.`startSeconds`, buf)
        FfiConverterDouble.write(value.`durationSeconds`, buf)
        FfiConverterDouble.write(value.`speed`, buf)
        // volume is the only field that uses the Float converter, matching its Float read and
        // Float size entries.
        FfiConverterFloat.write(value.`volume`, buf)
        FfiConverterDouble.write(value.`fadeInSeconds`, buf)
        FfiConverterDouble.write(value.`fadeOutSeconds`, buf)
        FfiConverterBoolean.write(value.`hasAudio`, buf)
        FfiConverterBoolean.write(value.`isMain`, buf)
        FfiConverterBoolean.write(value.`isCaption`, buf)
    }
}
