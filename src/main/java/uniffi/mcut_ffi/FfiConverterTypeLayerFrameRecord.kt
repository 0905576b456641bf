/*
 * Converts LayerFrameRecord to and from a byte buffer. clipId, the isText flag and the corners
 * float sequence are written in that order and read back in the same order, so the three methods
 * must stay in step.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeLayerFrameRecord : FfiConverterRustBuffer<LayerFrameRecord> {
    override fun read(buf: ByteBuffer): LayerFrameRecord {
        return LayerFrameRecord(
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceFloat.read(buf),
        )
    }

    /**
     * The size is the sum of each field's encoded size, so a field added to or dropped from write
     * must also change here.
     */
    override fun allocationSize(value: LayerFrameRecord) = (
            FfiConverterString.allocationSize(value.clipId) +
            FfiConverterBoolean.allocationSize(value.isText) +
            FfiConverterSequenceFloat.allocationSize(value.corners)
    )

    override fun write(value: LayerFrameRecord, buf: ByteBuffer) {
            FfiConverterString.write(value.clipId, buf)
            FfiConverterBoolean.write(value.isText, buf)
            FfiConverterSequenceFloat.write(value.corners, buf)
    }
}
