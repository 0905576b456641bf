/*
 * Serializes EditResult as a revision, a list of created ids, a duration and a changed count, with
 * the list handled by FfiConverterSequenceString. read, write and allocationSize all follow this
 * field order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeEditResult: FfiConverterRustBuffer<EditResult> {
    override fun read(buf: ByteBuffer): EditResult {
        return EditResult(
            FfiConverterULong.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * Because the id strings can differ in length, the total is worked out from the fields for
     * each value rather than being a fixed number.
     */
    override fun allocationSize(value: EditResult) = (
            FfiConverterULong.allocationSize(value.`revision`) +
            FfiConverterSequenceString.allocationSize(value.`createdIds`) +
            FfiConverterDouble.allocationSize(value.`durationSeconds`) +
            FfiConverterUInt.allocationSize(value.`changed`)
    )

    override fun write(value: EditResult, buf: ByteBuffer) {
            FfiConverterULong.write(value.`revision`, buf)
            FfiConverterSequenceString.write(value.`createdIds`, buf)
            FfiConverterDouble.write(value.`durationSeconds`, buf)
            FfiConverterUInt.write(value.`changed`, buf)
    }
}
