/*
 * Serializes DockTool as an id string, an enabled flag, an optional reason key and an on flag, in
 * that order for read, write and allocationSize alike.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeDockTool: FfiConverterRustBuffer<DockTool> {
    override fun read(buf: ByteBuffer): DockTool {
        // The two Boolean fields sit on either side of the optional string, so only their
        // positions tell enabled apart from on.
        return DockTool(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: DockTool) = (
            FfiConverterString.allocationSize(value.`id`) +
            FfiConverterBoolean.allocationSize(value.`enabled`) +
            FfiConverterOptionalString.allocationSize(value.`reasonKey`) +
            FfiConverterBoolean.allocationSize(value.`on`)
    )

    override fun write(value: DockTool, buf: ByteBuffer) {
            FfiConverterString.write(value.`id`, buf)
            FfiConverterBoolean.write(value.`enabled`, buf)
            FfiConverterOptionalString.write(value.`reasonKey`, buf)
            FfiConverterBoolean.write(value.`on`, buf)
    }
}
