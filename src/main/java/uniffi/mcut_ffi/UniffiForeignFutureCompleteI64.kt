package uniffi.mcut_ffi

// Callback function to call when a Rust future completes.
internal interface UniffiForeignFutureCompleteI64 : com.sun.jna.Callback {
    /**
     * result arrives by value; callbackData is passed back unchanged.
     */
    public fun callback(`callbackData`: Long, `result`: UniffiForeignFutureResultI64.UniffiByValue,) 
}
