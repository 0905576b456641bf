package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeCoreError : FfiConverterRustBuffer<CoreException> {
    override fun read(buf: ByteBuffer): CoreException {
        // A leading Int selects the variant (1 to 4) before its fields are read. Any other tag
        // means both sides disagree on the layout, so decoding stops with an exception.
        return when (buf.getInt()) {
            1 -> CoreException.Invalid(
                FfiConverterString.read(buf),
            )
            // expected and actual are both ULong and must be read in this order. Swapping them
            // would invert the reported conflict.
            2 -> CoreException.Conflict(
                FfiConverterULong.read(buf),
                FfiConverterULong.read(buf),
            )
            3 -> CoreException.Rejected(
                FfiConverterString.read(buf),
            )
            4 -> CoreException.Refused(
                FfiConverterString.read(buf),
                FfiConverterString.read(buf),
            )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    /**
     * The 4UL in each branch is the variant tag that write puts first with putInt.
     */
    override fun allocationSize(value: CoreException): ULong {
        return when(value) {
            is CoreException.Invalid -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL + FfiConverterString.allocationSize(value.`reason`)
            )
            is CoreException.Conflict -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL + FfiConverterULong.allocationSize(value.`expected`) + FfiConverterULong.allocationSize(value.`actual`)
            )
            is CoreException.Rejected -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL + FfiConverterString.allocationSize(value.`reason`)
            )
            is CoreException.Refused -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL + FfiConverterString.allocationSize(value.`key`) + FfiConverterString.allocationSize(value.`reason`)
            )
        }
    }

    override fun write(value: CoreException, buf: ByteBuffer) {
        when(value) {
            is CoreException.Invalid -> {
                // These tags must equal the ones matched in read. Renumbering on one side only
                // would decode errors as the wrong variant or throw.
                buf.putInt(1)
                Unit
                FfiConverterString.write(value.`reason`, buf)
                Unit
            }
            is CoreException.Conflict -> {
                buf.putInt(2)
                Unit
                FfiConverterULong.write(value.`expected`, buf)
                FfiConverterULong.write(value.`actual`, buf)
                Unit
            }
            is CoreException.Rejected -> {
                buf.putInt(3)
                Unit
                FfiConverterString.write(value.`reason`, buf)
                Unit
            }
            is CoreException.Refused -> {
                buf.putInt(4)
                Unit
                FfiConverterString.write(value.`key`, buf)
                FfiConverterString.write(value.`reason`, buf)
                Unit
            }
        }
    }

}
