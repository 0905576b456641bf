/*
 * A JNA structure carrying a Double return value and the Rust call status, passed to the F64
 * future-completion callback.
 */
package uniffi.mcut_ffi

import com.sun.jna.Structure

/**
 * JNA lays out the fields in this order, the value first and then the status.
 */
@Structure.FieldOrder("returnValue", "callStatus")
internal open class UniffiForeignFutureResultF64(
    @JvmField internal var `returnValue`: Double = 0.0.toDouble(),
    @JvmField internal var `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
) : Structure() {
    /**
     * This by-value variant is the type that the F64 completion callback receives.
     */
    class UniffiByValue(
        `returnValue`: Double = 0.0.toDouble(),
        `callStatus`: UniffiRustCallStatus.ByValue = UniffiRustCallStatus.ByValue(),
    ): UniffiForeignFutureResultF64(`returnValue`,`callStatus`,), Structure.ByValue

   /**
    * Copies the value and the status; callStatus is assigned by reference, so both instances
    * afterwards share one status object.
    */
   internal fun uniffiSetValue(other: UniffiForeignFutureResultF64) {
        `returnValue` = other.`returnValue`
        `callStatus` = other.`callStatus`
    }

}
