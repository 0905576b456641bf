package uniffi.mcut_ffi

/**
 * Placeholder value standing for the absence of a handle.
 */
object NoHandle
