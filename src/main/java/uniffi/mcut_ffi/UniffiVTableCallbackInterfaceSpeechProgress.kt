/*
 * Lays out a JNA structure of three callback fields that native code reads as a vtable. The nested
 * subclass marks it for passing by value, and uniffiSetValue copies all three fields from another
 * instance.
 */
package uniffi.mcut_ffi

import com.sun.jna.Structure

/**
 * JNA lays the fields out in this order, so reordering them changes which callback native code
 * finds in each slot.
 */
@Structure.FieldOrder("uniffiFree", "uniffiClone", "progress")
internal open class UniffiVTableCallbackInterfaceSpeechProgress(
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree? = null,
    @JvmField internal var uniffiClone: UniffiCallbackInterfaceClone? = null,
    @JvmField internal var progress: UniffiCallbackInterfaceSpeechProgressMethod0? = null,
) : Structure() {
    internal class UniffiByValue(
        uniffiFree: UniffiCallbackInterfaceFree? = null,
        uniffiClone: UniffiCallbackInterfaceClone? = null,
        progress: UniffiCallbackInterfaceSpeechProgressMethod0? = null,
    ):
        UniffiVTableCallbackInterfaceSpeechProgress(uniffiFree,uniffiClone,progress,), Structure.ByValue

   internal fun uniffiSetValue(other: UniffiVTableCallbackInterfaceSpeechProgress) {
        uniffiFree = other.uniffiFree
        uniffiClone = other.uniffiClone
        progress = other.progress
    }

}
