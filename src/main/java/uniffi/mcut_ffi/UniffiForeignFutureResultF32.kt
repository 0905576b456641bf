/*
 * A JNA structure carrying a Float return value and the Rust call status, passed to the F32
 * future-completion callback.
 */
package uniffi.mcut_ffi

import com.sun.jna.Structure

/**
 * JNA lays out the fields in this order, the value first and then the status.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultF32(
    @JvmField internal var `returnValue`: Float = 0.0f,
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * This by-value variant is the type that the F32 completion callback receives.
     */
    class UniffiByValue(
        `returnValue`: Float = 0.0f,
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultF32(`returnValue`,`callStatus`,), Structure.ByValue

   /**
    * Copies the value and the status; callStatus is assigned by reference, so both instances share
    * one status object.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureResultF32) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

}
