package uniffi.mcut_ffi

// Called by a Rust future's poll when the future can make progress.
internal interface UniffiRustFutureContinuationCallback : com.sun.jna.Callback {
    fun callback(`data`: Long,`pollResult`: Byte,)
}
