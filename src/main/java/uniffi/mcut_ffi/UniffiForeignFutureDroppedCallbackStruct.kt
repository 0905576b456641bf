/*
 * A JNA structure laid out as a Long handle followed by a nullable callback, in the order that the
 * FieldOrder annotation fixes.
 */
package uniffi.mcut_ffi

import com.sun.jna.Structure

// Pairs a handle with the callback to run when it is dropped
@Structure.FieldOrder("handle", "free")
internal open class UniffiForeignFutureDroppedCallbackStruct(
    @JvmField internal var `handle`: Long = 0.toLong(),
    @JvmField internal var `free`: UniffiForeignFutureDroppedCallback? = null,
) : Structure() {
    /**
     * This by-value subclass makes JNA pass the struct inline instead of as a pointer.
     */
    class UniffiByValue(
        `handle`: Long = 0.toLong(),
        `free`: UniffiForeignFutureDroppedCallback? = null,
    ): UniffiForeignFutureDroppedCallbackStruct(`handle`,`free`,), Structure.ByValue

    /**
     * Copies both fields from another instance; the callback reference ends up shared, not
     * duplicated.
     */
    internal fun uniffiSetValue(other: UniffiForeignFutureDroppedCallbackStruct) {
        `handle` = other.`handle`
        `free` = other.`free`
    }

}
