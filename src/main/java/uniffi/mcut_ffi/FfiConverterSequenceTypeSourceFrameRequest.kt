/*
 * Handles lists of SourceFrameRequest in a length-prefixed layout: write puts the Int size and
 * then each element through FfiConverterTypeSourceFrameRequest, and read reverses those steps in
 * the same order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeSourceFrameRequest: FfiConverterRustBuffer<List<SourceFrameRequest>> {
    override fun read(buf: ByteBuffer): List<SourceFrameRequest> {
        val len = buf.getInt()
        return List<SourceFrameRequest>(len) {
            FfiConverterTypeSourceFrameRequest.read(buf)
        }
    }

    override fun allocationSize(value: List<SourceFrameRequest>): ULong {
        // This covers the 4-byte Int count that write emits before the elements.
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeSourceFrameRequest.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<SourceFrameRequest>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeSourceFrameRequest.write(it, buf)
        }
    }
}
