/*
 * Converts NewMedia to and from a byte buffer as three strings (kind, sourceKind, reference), a
 * double duration in seconds, an unsigned width and height, and a hasAudio flag. read, write and
 * allocationSize all follow this order, so a change to one must be made in all three.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeNewMedia : FfiConverterRustBuffer<NewMedia> {
    override fun read(buf: ByteBuffer): NewMedia {
        // The three strings and the two unsigned values are read only by position, so reordering
        // them would quietly swap kind, sourceKind and reference, or width and height.
        return NewMedia(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: NewMedia) = (
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.sourceKind) +
            FfiConverterString.allocationSize(value.reference) +
            FfiConverterDouble.allocationSize(value.durationSeconds) +
            FfiConverterUInt.allocationSize(value.width) +
            FfiConverterUInt.allocationSize(value.height) +
            FfiConverterBoolean.allocationSize(value.hasAudio)
    )

    override fun write(value: NewMedia, buf: ByteBuffer) {
            FfiConverterString.write(value.kind, buf)
            FfiConverterString.write(value.sourceKind, buf)
            FfiConverterString.write(value.reference, buf)
            FfiConverterDouble.write(value.durationSeconds, buf)
            FfiConverterUInt.write(value.width, buf)
            FfiConverterUInt.write(value.height, buf)
            FfiConverterBoolean.write(value.hasAudio, buf)
    }
}
