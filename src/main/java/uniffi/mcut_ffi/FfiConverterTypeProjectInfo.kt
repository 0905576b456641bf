/*
 * Converts ProjectInfo to and from a byte buffer as name, durationSeconds, aspect, clipCount and
 * cover, with read, write and allocationSize all following that order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeProjectInfo : FfiConverterRustBuffer<ProjectInfo> {
    override fun read(buf: ByteBuffer): ProjectInfo {
        return ProjectInfo(
            FfiConverterString.read(buf),
            FfiConverterDouble.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterOptionalTypeCoverFrame.read(buf),
        )
    }

    /**
     * The two strings and the optional cover have sizes that depend on their values, so the total
     * is summed for each value rather than fixed; the buffer sized from it must hold everything
     * write emits.
     */
    override fun allocationSize(value: ProjectInfo) = (
            FfiConverterString.allocationSize(value.name) +
            FfiConverterDouble.allocationSize(value.durationSeconds) +
            FfiConverterString.allocationSize(value.aspect) +
            FfiConverterUInt.allocationSize(value.clipCount) +
            FfiConverterOptionalTypeCoverFrame.allocationSize(value.cover)
    )

    override fun write(value: ProjectInfo, buf: ByteBuffer) {
            FfiConverterString.write(value.name, buf)
            FfiConverterDouble.write(value.durationSeconds, buf)
            FfiConverterString.write(value.aspect, buf)
            FfiConverterUInt.write(value.clipCount, buf)
            FfiConverterOptionalTypeCoverFrame.write(value.cover, buf)
    }
}
