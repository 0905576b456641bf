/*
 * Moves List<TimelineClipNode> across a byte buffer as an Int count followed by the nodes in
 * order, with FfiConverterTypeTimelineClipNode handling each node.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterSequenceTypeTimelineClipNode: FfiConverterRustBuffer<List<TimelineClipNode>> {
    override fun read(buf: ByteBuffer): List<TimelineClipNode> {
        val len = buf.getInt()
        return List<TimelineClipNode>(len) {
            
            FfiConverterTypeTimelineClipNode.read(buf)
            
        }
    }

    override fun allocationSize(value: List<TimelineClipNode>): ULong {
        val sizeForLength = 4UL
        // Summing each node's own size keeps this total equal to the bytes that write puts into
        // the buffer.
        val sizeForItems = value.map { FfiConverterTypeTimelineClipNode.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<TimelineClipNode>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.forEach {
            FfiConverterTypeTimelineClipNode.write(it, buf)
        }
    }
}
