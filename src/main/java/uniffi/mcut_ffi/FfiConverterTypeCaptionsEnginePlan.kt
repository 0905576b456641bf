/*
 * Converts a CaptionsEnginePlan record to and from a flat byte buffer. read pulls four fields by
 * position, and write emits them in the same sequence. allocationSize sums each field's converter
 * size so the buffer can be sized before write runs.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeCaptionsEnginePlan: FfiConverterRustBuffer<CaptionsEnginePlan> {
    override fun read(buf: ByteBuffer): CaptionsEnginePlan {
        // Arguments bind to the constructor by position, so this read order must match both the
        // constructor's parameter order and the order used in write.
        return CaptionsEnginePlan(
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: CaptionsEnginePlan): ULong = (
            FfiConverterOptionalString.allocationSize(value.`modelId`) +
            FfiConverterBoolean.allocationSize(value.`fallback`) +
            FfiConverterOptionalString.allocationSize(value.`download`) +
            FfiConverterBoolean.allocationSize(value.`systemUnavailable`)
    )

    override fun write(value: CaptionsEnginePlan, buf: ByteBuffer) {
        FfiConverterOptionalString.write(value.`modelId`, buf)
        FfiConverterBoolean.write(value.`fallback`, buf)
        FfiConverterOptionalString.write(value.`download`, buf)
        FfiConverterBoolean.write(value.`systemUnavailable`, buf)
    }
}
