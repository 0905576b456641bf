/*
 * Converts the Failure sealed type to and from a byte buffer as a 4-byte integer tag from 1 to 10.
 * Only Http carries a payload after its tag. read maps the tag back to a variant, write emits the
 * tag for each variant, and allocationSize reserves 4 bytes per tag plus the Http fields. The tag
 * numbers in all three methods must stay paired with the same variants.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeFailure : FfiConverterRustBuffer<Failure> {
    /**
     * Any tag outside 1 to 10, such as 0 or 11, throws a RuntimeException rather than falling back
     * to some default variant.
     */
    override fun read(buf: ByteBuffer): Failure =
        when (buf.getInt()) {
            1 -> Failure.Offline
            2 -> Failure.Timeout
            3 -> Failure.Http(
                FfiConverterUShort.read(buf),
                FfiConverterTypeService.read(buf)
            )

            4 -> Failure.NoSpace
            5 -> Failure.Encoder
            6 -> Failure.MediaMissing
            7 -> Failure.Gallery
            8 -> Failure.Permission
            9 -> Failure.Cancelled
            10 -> Failure.Other
            else -> throw RuntimeException("invalid enum value, something is very wrong!!")
        }

    override fun allocationSize(value: Failure): ULong =
        when (value) {
            is Failure.Offline -> 4UL
            is Failure.Timeout -> 4UL
            is Failure.Http -> 4UL + (
                FfiConverterUShort.allocationSize(value.status)
                    + FfiConverterTypeService.allocationSize(value.service))

            is Failure.NoSpace -> 4UL
            is Failure.Encoder -> 4UL
            is Failure.MediaMissing -> 4UL
            is Failure.Gallery -> 4UL
            is Failure.Permission -> 4UL
            is Failure.Cancelled -> 4UL
            is Failure.Other -> 4UL
        }

    override fun write(value: Failure, buf: ByteBuffer) {
        when (value) {
            is Failure.Offline -> buf.putInt(1)
            is Failure.Timeout -> buf.putInt(2)
            is Failure.Http -> {
                // Status is written before service to match the order read expects. An Http
                // failure therefore takes 4 bytes of tag plus the sizes of those two fields.
                buf.putInt(3)
                FfiConverterUShort.write(value.status, buf)
                FfiConverterTypeService.write(value.service, buf)
            }

            is Failure.NoSpace -> buf.putInt(4)
            is Failure.Encoder -> buf.putInt(5)
            is Failure.MediaMissing -> buf.putInt(6)
            is Failure.Gallery -> buf.putInt(7)
            is Failure.Permission -> buf.putInt(8)
            is Failure.Cancelled -> buf.putInt(9)
            is Failure.Other -> buf.putInt(10)
        }
    }
}
