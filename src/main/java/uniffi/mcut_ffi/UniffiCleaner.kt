/*
 * Registers a cleanup task against an object and returns a Cleanable handle exposing clean().
 */
package uniffi.mcut_ffi

public interface UniffiCleaner {
    public interface Cleanable {
        public fun clean()
    }

    public fun register(value: Any, cleanUpTask: Runnable): Cleanable

    public companion object
}
