/*
 * Moves lists of ExportResolution across a byte buffer: read takes a four-byte count and decodes
 * that many elements, write emits the count and then each element, and allocationSize reports the
 * bytes write will use.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

object FfiConverterSequenceTypeExportResolution : FfiConverterRustBuffer<List<ExportResolution>> {
    override fun read(buf: ByteBuffer): List<ExportResolution> {
        val len = buf.getInt()
        return List<ExportResolution>(len) {
            FfiConverterTypeExportResolution.read(buf)
        }
    }

    override fun allocationSize(value: List<ExportResolution>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeExportResolution.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<ExportResolution>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeExportResolution.write(it, buf)
        }
    }
}
