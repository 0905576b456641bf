package app.mcut.record

import android.media.MediaCodec
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * The screen take's compressed frames on disk.
 *
 * Each frame is stored as written: its presentation time, its buffer flags, its size, then the
 * payload.
 */
class EncodedFrames(val file: File) {

    class Writer(file: File) {
        /**
         * Each record has an 8-byte time, a 4-byte flags field, a 4-byte size, then the payload. A
         * 1000-byte frame takes 1016 bytes.
         */
        private val out = DataOutputStream(BufferedOutputStream(file.outputStream(), 256 * 1024))
        private var bytes = ByteArray(64 * 1024)

        /** Copies `size` bytes from the buffer's position, so the caller's buffer can be reused. */
        fun write(ptsUs: Long, flags: Int, data: ByteBuffer, size: Int) {
            // The copy buffer only grows, up to the largest frame seen.
            if (bytes.size < size) bytes = ByteArray(size)
            // Advances the caller's buffer position by size.
            data.get(bytes, 0, size)
            out.writeLong(ptsUs)
            out.writeInt(flags)
            out.writeInt(size)
            out.write(bytes, 0, size)
        }

        fun close() = out.close()
    }

    class Reader(file: File) : AutoCloseable {
        private val input = DataInputStream(BufferedInputStream(file.inputStream(), 256 * 1024))
        private var buffer = ByteBuffer.allocate(64 * 1024)

        /** Loads the next frame's payload into a reused buffer, or null at the end. */
        fun next(info: MediaCodec.BufferInfo): ByteBuffer? {
            // Only an end of file at a frame boundary returns null. A frame cut short throws from
            // readInt or readFully.
            val ptsUs = try {
                input.readLong()
            } catch (e: EOFException) {
                return null
            }
            val flags = input.readInt()
            val size = input.readInt()
            if (buffer.capacity() < size) buffer = ByteBuffer.allocate(size)
            buffer.clear()
            // array() is usable because allocate gives a heap buffer.
            input.readFully(buffer.array(), 0, size)
            buffer.limit(size)
            info.set(0, size, ptsUs, flags)
            // The same buffer is refilled by the next call, so use it before calling next again.
            return buffer
        }

        override fun close() = input.close()
    }
}
