/*
 * An exception that carries only a message, with no cause and no extra fields.
 */
package uniffi.mcut_ffi

public class InternalException(message: String) : kotlin.Exception(message)
