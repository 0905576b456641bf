/*
 * Serializes ToolEntry as five strings and then a string sequence for clipKinds, and read, write
 * and allocationSize must keep that order in step.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeToolEntry : FfiConverterRustBuffer<ToolEntry> {
    /**
     * Each read consumes bytes from the buffer's current position, and the arguments are evaluated
     * top to bottom, so reordering them would silently put strings into the wrong fields.
     */
    override fun read(buf: ByteBuffer): ToolEntry {
        return ToolEntry(
            id = FfiConverterString.read(buf),
            op = FfiConverterString.read(buf),
            titleKey = FfiConverterString.read(buf),
            icon = FfiConverterString.read(buf),
            toolbar = FfiConverterString.read(buf),
            clipKinds = FfiConverterSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: ToolEntry): ULong =
        FfiConverterString.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.op) +
            FfiConverterString.allocationSize(value.titleKey) +
            FfiConverterString.allocationSize(value.icon) +
            FfiConverterString.allocationSize(value.toolbar) +
            FfiConverterSequenceString.allocationSize(value.clipKinds)

    override fun write(value: ToolEntry, buf: ByteBuffer) {
        FfiConverterString.write(value.id, buf)
        FfiConverterString.write(value.op, buf)
        FfiConverterString.write(value.titleKey, buf)
        FfiConverterString.write(value.icon, buf)
        FfiConverterString.write(value.toolbar, buf)
        FfiConverterSequenceString.write(value.clipKinds, buf)
    }
}
