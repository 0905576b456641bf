package uniffi.mcut_ffi

// An object holding a native resource that destroy() releases.
interface Disposable {
    fun destroy()
}
