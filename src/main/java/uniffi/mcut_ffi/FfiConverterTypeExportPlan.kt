/*
 * Converts an ExportPlan to and from a byte buffer one field at a time. read pulls nine values in
 * a fixed order and write pushes them in that same order. allocationSize adds up the size of each
 * field so a buffer of the right length can be prepared before write. All three methods must list
 * the fields in the same order, because the buffer holds only values and no field names, so one
 * mismatch shifts every later value.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeExportPlan: FfiConverterRustBuffer<ExportPlan> {
    override fun read(buf: ByteBuffer): ExportPlan {
        return ExportPlan(
            resolution = FfiConverterString.read(buf),
            width = FfiConverterUInt.read(buf),
            height = FfiConverterUInt.read(buf),
            fps = FfiConverterUInt.read(buf),
            frameCount = FfiConverterULong.read(buf),
            videoBitrate = FfiConverterUInt.read(buf),
            audioBitrate = FfiConverterUInt.read(buf),
            hasAudio = FfiConverterBoolean.read(buf),
            estimatedBytes = FfiConverterULong.read(buf),
        )
    }

    /**
     * The string field's size is computed from the value passed in, so this total differs from
     * plan to plan rather than being a constant.
     */
    override fun allocationSize(value: ExportPlan): ULong = (
            FfiConverterString.allocationSize(value.resolution) +
            FfiConverterUInt.allocationSize(value.width) +
            FfiConverterUInt.allocationSize(value.height) +
            FfiConverterUInt.allocationSize(value.fps) +
            FfiConverterULong.allocationSize(value.frameCount) +
            FfiConverterUInt.allocationSize(value.videoBitrate) +
            FfiConverterUInt.allocationSize(value.audioBitrate) +
            FfiConverterBoolean.allocationSize(value.hasAudio) +
            FfiConverterULong.allocationSize(value.estimatedBytes)
    )

    override fun write(value: ExportPlan, buf: ByteBuffer) {
        FfiConverterString.write(value.resolution, buf)
        FfiConverterUInt.write(value.width, buf)
        FfiConverterUInt.write(value.height, buf)
        FfiConverterUInt.write(value.fps, buf)
        FfiConverterULong.write(value.frameCount, buf)
        FfiConverterUInt.write(value.videoBitrate, buf)
        FfiConverterUInt.write(value.audioBitrate, buf)
        FfiConverterBoolean.write(value.hasAudio, buf)
        FfiConverterULong.write(value.estimatedBytes, buf)
    }
}
