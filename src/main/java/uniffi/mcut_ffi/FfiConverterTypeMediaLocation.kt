/*
 * Converts MediaLocation, made of the three strings mediaId, kind and reference, to and from a
 * byte buffer. All three fields have the same type, so only their position tells them apart, and
 * read and write must use the same order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeMediaLocation : FfiConverterRustBuffer<MediaLocation> {
    override fun read(buf: ByteBuffer): MediaLocation {
        return MediaLocation(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: MediaLocation) = (
            FfiConverterString.allocationSize(value.mediaId) +
            FfiConverterString.allocationSize(value.kind) +
            FfiConverterString.allocationSize(value.reference)
    )

    override fun write(value: MediaLocation, buf: ByteBuffer) {
            FfiConverterString.write(value.mediaId, buf)
            FfiConverterString.write(value.kind, buf)
            FfiConverterString.write(value.reference, buf)
    }
}
