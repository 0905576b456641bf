package uniffi.mcut_ffi

// Marker object with no state of its own
object UniffiWithHandle
