/*
 * Adapts java.lang.ref.Cleaner to UniffiCleaner by wrapping each JDK Cleanable in a
 * JavaLangRefCleanable.
 */
package uniffi.mcut_ffi

import java.lang.ref.Cleaner

// Cleaner implementation backed by java.lang.ref.Cleaner.
internal class JavaLangRefCleaner: UniffiCleaner {
    /**
     * Cleaner.create starts its own cleaning thread, so each instance of this class has one.
     */
    val cleaner = Cleaner.create()

    override fun register(value: Any, cleanUpTask: Runnable): UniffiCleaner.Cleanable =
        JavaLangRefCleanable(cleaner.register(value, cleanUpTask))
}
