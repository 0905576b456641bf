/*
 * Moves a ToolCallResult across the FFI boundary as its text string followed by its isError flag,
 * with read, write and allocationSize all walking the fields in that order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeToolCallResult : FfiConverterRustBuffer<ToolCallResult> {
    override fun read(buf: ByteBuffer): ToolCallResult {
        return ToolCallResult(
            text = FfiConverterString.read(buf),
            isError = FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: ToolCallResult): ULong =
        FfiConverterString.allocationSize(value.text) +
            FfiConverterBoolean.allocationSize(value.isError)

    override fun write(value: ToolCallResult, buf: ByteBuffer) {
        FfiConverterString.write(value.text, buf)
        FfiConverterBoolean.write(value.isError, buf)
    }
}
