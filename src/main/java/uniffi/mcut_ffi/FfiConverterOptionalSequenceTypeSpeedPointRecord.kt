/*
 * Encodes a list of SpeedPointRecord that may be null as a one-byte presence tag, followed by
 * FfiConverterSequenceTypeSpeedPointRecord's encoding only when a list is present. read, write and
 * allocationSize all assume this layout.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterOptionalSequenceTypeSpeedPointRecord: FfiConverterRustBuffer<List<uniffi.mcut_ffi.SpeedPointRecord>?> {
    override fun read(buf: ByteBuffer): List<uniffi.mcut_ffi.SpeedPointRecord>? {
        // The tag byte is consumed even for null, and any non-zero tag counts as present.
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterSequenceTypeSpeedPointRecord.read(buf)
    }

    override fun allocationSize(value: List<uniffi.mcut_ffi.SpeedPointRecord>?) =
        1UL + (value?.let { FfiConverterSequenceTypeSpeedPointRecord.allocationSize(it) } ?: 0UL)

    override fun write(value: List<uniffi.mcut_ffi.SpeedPointRecord>?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterSequenceTypeSpeedPointRecord.write(value, buf)
        }
    }
}
