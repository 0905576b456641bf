/*
 * Serializes RecordingSize as width then height, both through the UInt converter; because the two
 * share a type, swapping them in read or write would still compile but transpose the dimensions.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeRecordingSize : FfiConverterRustBuffer<RecordingSize> {
    override fun read(buf: ByteBuffer): RecordingSize {
        return RecordingSize(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: RecordingSize) = (
            FfiConverterUInt.allocationSize(value.width) +
            FfiConverterUInt.allocationSize(value.height)
    )

    override fun write(value: RecordingSize, buf: ByteBuffer) {
            FfiConverterUInt.write(value.width, buf)
            FfiConverterUInt.write(value.height, buf)
    }
}
