package uniffi.mcut_ffi

// Turns the error buffer of a call that reported a declared error into an exception.
interface UniffiRustCallStatusErrorHandler<E> {
    fun lift(error_buf: RustBuffer.ByValue): E;
}
