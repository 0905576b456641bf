/*
 * Converts HistoryItem to and from a byte buffer used across the foreign-function boundary. write
 * emits label, optional titleKey and actor in that order, read takes them back in the same order,
 * and allocationSize adds up the three field sizes.
 */
package uniffi.mcut_ffi

import java.nio.ByteBuffer

public object FfiConverterTypeHistoryItem : FfiConverterRustBuffer<HistoryItem> {
    override fun read(buf: ByteBuffer): HistoryItem {
        // The arguments are positional, so they must follow the HistoryItem constructor's
        // parameter order.
        return HistoryItem(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: HistoryItem) = (
            FfiConverterString.allocationSize(value.label) +
            FfiConverterOptionalString.allocationSize(value.titleKey) +
            FfiConverterString.allocationSize(value.actor)
    )

    override fun write(value: HistoryItem, buf: ByteBuffer) {
            FfiConverterString.write(value.label, buf)
            FfiConverterOptionalString.write(value.titleKey, buf)
            FfiConverterString.write(value.actor, buf)
    }
}
