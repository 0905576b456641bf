package uniffi.mcut_ffi

// A Cleanable backed by java.lang.ref.Cleaner.
internal class JavaLangRefCleanable(
    val cleanable: java.lang.ref.Cleaner.Cleanable
) : UniffiCleaner.Cleanable {
    override fun clean() = cleanable.clean()
}
