/*
 * Converts LocalReply, a reply string followed by the unsigned applied value, to and from a byte
 * buffer. read, write and allocationSize all go through the fields in that same order.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeLocalReply : FfiConverterRustBuffer<LocalReply> {
    override fun read(buf: ByteBuffer): LocalReply {
        return LocalReply(
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: LocalReply) = (
            FfiConverterString.allocationSize(value.reply) +
            FfiConverterUInt.allocationSize(value.applied)
    )

    override fun write(value: LocalReply, buf: ByteBuffer) {
            FfiConverterString.write(value.reply, buf)
            FfiConverterUInt.write(value.applied, buf)
    }
}
