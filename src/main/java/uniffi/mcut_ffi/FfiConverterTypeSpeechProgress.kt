/*
 * Converts SpeechProgress callback objects through the shared callback-interface converter, adding
 * nothing of its own.
 */
package uniffi.mcut_ffi

public object FfiConverterTypeSpeechProgress: FfiConverterCallbackInterface<SpeechProgress>()
