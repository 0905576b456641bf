package uniffi.mcut_ffi

// Callback function to call when a Rust future completes.
internal interface UniffiForeignFutureCompleteRustBuffer : com.sun.jna.Callback {
    /**
     * result arrives by value, so JNA copies the struct rather than passing a pointer.
     */
    public fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultRustBuffer.UniffiByValue,) 
}
