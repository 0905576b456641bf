/*
 * Serializes a TimelineClipNode: clip id, label key, optional text, start and end texts, a box
 * given by x, y, width and height, then the selected and marked flags. read, write and
 * allocationSize walk these eleven fields in the same order, each through the converter for its
 * type.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeTimelineClipNode: FfiConverterRustBuffer<TimelineClipNode> {
    override fun read(buf: ByteBuffer): TimelineClipNode {
        return TimelineClipNode(
            clipId = FfiConverterString.read(buf),
            labelKey = FfiConverterString.read(buf),
            text = FfiConverterOptionalString.read(buf),
            startText = FfiConverterString.read(buf),
            endText = FfiConverterString.read(buf),
            x = FfiConverterFloat.read(buf),
            y = FfiConverterFloat.read(buf),
            width = FfiConverterFloat.read(buf),
            height = FfiConverterFloat.read(buf),
            selected = FfiConverterBoolean.read(buf),
            marked = FfiConverterBoolean.read(buf),
        )
    }

    /**
     * Only text goes through the optional string converter, so it alone among the strings may be
     * null; its size term must stay the optional one to match write.
     */
    override fun allocationSize(value: TimelineClipNode) = (
            FfiConverterString.allocationSize(value.clipId) +
            FfiConverterString.allocationSize(value.labelKey) +
            FfiConverterOptionalString.allocationSize(value.text) +
            FfiConverterString.allocationSize(value.startText) +
            FfiConverterString.allocationSize(value.endText) +
            FfiConverterFloat.allocationSize(value.x) +
            FfiConverterFloat.allocationSize(value.y) +
            FfiConverterFloat.allocationSize(value.width) +
            FfiConverterFloat.allocationSize(value.height) +
            FfiConverterBoolean.allocationSize(value.selected) +
            FfiConverterBoolean.allocationSize(value.marked)
    ).toULong()

    /**
     * The four floats go back to back with the booleans after them; moving one field in write
     * without the same move in read shifts every later field.
     */
    override fun write(value: TimelineClipNode, buf: ByteBuffer) {
        FfiConverterString.write(value.clipId, buf)
        FfiConverterString.write(value.labelKey, buf)
        FfiConverterOptionalString.write(value.text, buf)
        FfiConverterString.write(value.startText, buf)
        FfiConverterString.write(value.endText, buf)
        FfiConverterFloat.write(value.x, buf)
        FfiConverterFloat.write(value.y, buf)
        FfiConverterFloat.write(value.width, buf)
        FfiConverterFloat.write(value.height, buf)
        FfiConverterBoolean.write(value.selected, buf)
        FfiConverterBoolean.write(value.marked, buf)
    }
}
