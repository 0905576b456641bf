/*
 * Connects Kotlin callers to the native mcut_ffi library. Each public function lowers its Kotlin
 * arguments into FFI values, calls the matching UniffiLib entry point with a fresh
 * UniffiRustCallStatus, checks that status, and only then lifts the returned value into Kotlin
 * types. Failures become exceptions in uniffiCheckCallStatus: declared errors go through an error
 * handler such as CoreException, while panics and unknown codes become InternalException. Calls in
 * the other direction, Kotlin code run on behalf of the library, go through
 * uniffiTraitInterfaceCall and its error-aware variant, which record any Exception in the status
 * instead of letting it escape. Before the library is used, a contract version and a long list of
 * checksums are compared with values the loaded library reports, so a mismatched build fails early
 * with a RuntimeException; the library name can be redirected by a system property.
 */
package uniffi.mcut_ffi

internal const val IDX_CALLBACK_FREE = 0

/**
 * Int status codes with the same numbers as the Byte UNIFFI_CALL_* codes below: 0 for success, 1
 * for a declared error, 2 for an unexpected error, so either set describes the same three
 * outcomes.
 */
internal const val UNIFFI_CALLBACK_SUCCESS = 0
internal const val UNIFFI_CALLBACK_ERROR = 1
internal const val UNIFFI_CALLBACK_UNEXPECTED_ERROR = 2

/**
 * Byte codes written into UniffiRustCallStatus.code. uniffiTraitInterfaceCallWithError writes
 * UNIFFI_CALL_ERROR for a declared error, and both trait wrappers write
 * UNIFFI_CALL_UNEXPECTED_ERROR for anything else. Neither wrapper ever writes UNIFFI_CALL_SUCCESS,
 * so a successful call leaves the code as the caller set it.
 */
const val UNIFFI_CALL_SUCCESS: Byte = 0

const val UNIFFI_CALL_ERROR: Byte = 1

const val UNIFFI_CALL_UNEXPECTED_ERROR: Byte = 2

internal const val UNIFFI_HANDLEMAP_INITIAL = 1.toLong()

internal const val UNIFFI_HANDLEMAP_DELTA = 2.toLong()

// Runs a Rust call and turns a non-success status into an exception via [errorHandler].
internal inline fun <U, E : Exception> uniffiRustCallWithError(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    callback: (UniffiRustCallStatus) -> U,
): U {
    // A new status object for every call, so a code or error buffer left by an earlier call can
    // never be read as this call's outcome.
    val status = UniffiRustCallStatus()
    // The native call runs first and writes its outcome into status. Its return value is held
    // until the check below passes; if the check throws, the value is dropped and the exception
    // reaches the caller instead.
    val returnValue = callback(status)
    // The check has to come after the callback, because only then does status hold the native
    // side's verdict; checking before the call would always see the freshly built status.
    uniffiCheckCallStatus(errorHandler, status)
    // Reached only on success, so every wrapper below lifts a value only after its status has been
    // checked.
    return returnValue
}

/**
 * Turns a finished call's status into either a normal return or an exception. The branches are
 * tested in the order success, error, panic, so a code that matches none of them falls through to
 * the last InternalException. Only the error branch uses errorHandler; panics and unknown codes
 * ignore it, so the same exception type, InternalException, covers them for every wrapper.
 * Wrappers declared to throw pass CoreException as the handler, and the rest pass the null handler
 * through uniffiRustCall.
 */
internal fun <E : Exception> uniffiCheckCallStatus(
    errorHandler: UniffiRustCallStatusErrorHandler<E>,
    status: UniffiRustCallStatus,
) {
    if (status.isSuccess()) {
        // On success nothing is read from error_buf and nothing is thrown.
        return
    } else if (status.isError()) {
        // A declared error: the handler decodes the buffer into its exception type E, and the
        // throw happens here rather than inside the handler.
        throw errorHandler.lift(status.error_buf)
    } else if (status.isPanic()) {
        // A panic may carry its message in the error buffer.
        if (status.error_buf.len > 0) {
            // A non-empty buffer is read as a string and used as the exception message, so the
            // panic text reaches the Kotlin caller.
            throw InternalException(FfiConverterString.lift(status.error_buf))
        } else {
            // With an empty buffer there is nothing to read, so a fixed message is used instead.
            throw InternalException("Rust panic")
        }
    } else {
        // Any other code ends here, also as InternalException, so callers never see an
        // unrecognized status pass silently.
        throw InternalException("Unknown rust call status: $status.code")
    }
}

/**
 * Used by every wrapper that declares no error type. It passes
 * UniffiNullRustCallStatusErrorHandler as the handler and otherwise shares the whole flow of
 * uniffiRustCallWithError: a fresh status, the call, the check, then the return value.
 */
internal inline fun <U> uniffiRustCall(callback: (UniffiRustCallStatus) -> U): U {
    return uniffiRustCallWithError(UniffiNullRustCallStatusErrorHandler, callback)
}

// Calls a foreign trait implementation and reports any exception back to Rust as an unexpected error.
inline fun <T> uniffiTraitInterfaceCall(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
) {
    // makeCall and writeReturn sit in the same try, so an exception thrown while writing the
    // result is reported the same way as one from the call itself. writeReturn runs only once
    // makeCall has returned a value.
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        // The whole stack trace, not just the message, becomes the error text. Producing that
        // string is itself guarded, and if it throws, the text falls back to an empty string so
        // that the status is still filled in.
        val err = try {
            e.stackTraceToString()
        } catch (_: Throwable) {
            ""
        }
        // Both the code and the buffer are written into the caller-owned status object; nothing is
        // thrown, so the caller learns of the failure only by reading these two fields afterwards.
        callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
        // The trace text is lowered as a string, so the error buffer always holds string data in
        // this path, unlike the declared-error path of the next function.
        callStatus.error_buf = FfiConverterString.lower(err)
    }
}

// Like [uniffiTraitInterfaceCall], but exceptions of type [E] are lowered as declared errors.
inline fun <T, reified E : Throwable> uniffiTraitInterfaceCallWithError(
    callStatus: UniffiRustCallStatus,
    makeCall: () -> T,
    writeReturn: (T) -> Unit,
    lowerError: (E) -> RustBuffer.ByValue,
) {
    // As in uniffiTraitInterfaceCall, a failure in either makeCall or writeReturn is caught here,
    // and writeReturn runs only after makeCall succeeds.
    try {
        writeReturn(makeCall())
    } catch (e: Exception) {
        // E is reified, so this runtime type test works inside the inline function. For example,
        // with E set to CoreException, a thrown CoreException takes this branch and an
        // IllegalStateException takes the else branch.
        if (e is E) {
            // Code 1 marks a declared error, distinct from the 2 written in the else branch, so
            // the receiver can tell the two kinds of failure apart.
            callStatus.code = UNIFFI_CALL_ERROR
            // lowerError alone decides the buffer's contents here, whereas the else branch always
            // stores a string.
            callStatus.error_buf = lowerError(e)
        } else {
            // The same fallback as uniffiTraitInterfaceCall: the stack trace as a string, or an
            // empty string if producing it throws.
            val err = try {
                e.stackTraceToString()
            } catch (_: Throwable) {
                ""
            }
            callStatus.code = UNIFFI_CALL_UNEXPECTED_ERROR
            callStatus.error_buf = FfiConverterString.lower(err)
        }
    }
}

@Synchronized
internal fun findLibraryName(componentName: String): String {
    // When the system property is set, it wins. For example, a componentName of mcut_ffi reads
    // uniffi.component.mcut_ffi.libraryOverride. Any non-null value is returned as it stands, with
    // no check that a library by that name exists.
    val libOverride = System.getProperty("uniffi.component.$componentName.libraryOverride")
    if (libOverride != null) {
        return libOverride
    }
    // Without the property, the name is always mcut_ffi, whatever componentName was passed, so the
    // argument only decides which property is read.
    return "mcut_ffi"
}

/**
 * Compares a contract version written into this code with the one the loaded library reports, and
 * throws RuntimeException on any difference. No range of versions is accepted: they must be
 * exactly equal.
 */
internal fun uniffiCheckContractApiVersion(lib: IntegrityCheckingUniffiLib) {
    // The version this Kotlin code expects, compared as an Int with the library's answer below.
    val bindingsContractVersion = 30
    // Asked of the loaded library at run time, so the result depends on which binary was actually
    // loaded, including one chosen through the libraryOverride property.
    val scaffoldingContractVersion = lib.ffi_mcut_ffi_uniffi_contract_version()
    if (bindingsContractVersion != scaffoldingContractVersion) {
        // One message for either direction of mismatch; the code does not say which side is newer
        // and makes no attempt to load another library.
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

// Each checksum must match the one the bindings were generated against.
internal fun uniffiCheckApiChecksums(lib: IntegrityCheckingUniffiLib) {
    // The func_ checks come first. They run in the same order as the top-level wrappers defined
    // below, from coreVersion through transcribeSpeech, one check for each wrapper.
    if ((lib.uniffi_mcut_ffi_checksum_func_core_version().toInt() and 0xffff) != 38584) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_dock_tools().toInt() and 0xffff) != 12981) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_format_decimal().toInt() and 0xffff) != 16300) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_format_timecode().toInt() and 0xffff) != 20242) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_search_tools().toInt() and 0xffff) != 7770) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_tool_manifest().toInt() and 0xffff) != 20235) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_assistant_models().toInt() and 0xffff) != 29544) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_assistant_trim_messages().toInt() and 0xffff) != 891) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_background_palette().toInt() and 0xffff) != 36300) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_gesture_transform().toInt() and 0xffff) != 31896) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_text_palette().toInt() and 0xffff) != 25254) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_mix_recorded_audio().toInt() and 0xffff) != 45606) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_recording_date().toInt() and 0xffff) != 61313) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_segment_words().toInt() and 0xffff) != 25356) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speech_audio().toInt() and 0xffff) != 29554) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speech_pieces().toInt() and 0xffff) != 4562) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speech_sample_rate().toInt() and 0xffff) != 63517) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_text_preset_list().toInt() and 0xffff) != 4982) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_effect_names().toInt() and 0xffff) != 10994) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_export_estimate().toInt() and 0xffff) != 11328) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_export_frame_rates().toInt() and 0xffff) != 3831) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_export_resolutions().toInt() and 0xffff) != 10465) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_export_space().toInt() and 0xffff) != 47374) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_export_speeds_after().toInt() and 0xffff) != 64387) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_nearest_aspect().toInt() and 0xffff) != 13456) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_failure_key().toInt() and 0xffff) != 41250) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_adjustment_names().toInt() and 0xffff) != 60448) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_filter_names().toInt() and 0xffff) != 35672) {
        // The checks for the names lists, adjustment_names, filter_names and the like, are plain
        // equality tests like all the others; none of them is skipped or treated as optional.
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_one_sided_adjustments().toInt() and 0xffff) != 10982) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_transition_kinds().toInt() and 0xffff) != 42764) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_default_mask().toInt() and 0xffff) != 42337) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_mask_shapes().toInt() and 0xffff) != 29916) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_animation_kinds().toInt() and 0xffff) != 50382) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_blend_modes().toInt() and 0xffff) != 21461) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_format_date().toInt() and 0xffff) != 37230) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // project_info is one of the func_ entries whose wrapper declares CoreException; its checksum
    // is compared the same way as the ones without a declared error.
    if ((lib.uniffi_mcut_ffi_checksum_func_project_info().toInt() and 0xffff) != 10151) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_align_recorded_stream().toInt() and 0xffff) != 59820) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_recording_bytes_to_finish().toInt() and 0xffff) != 45086) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_recording_settings().toInt() and 0xffff) != 4006) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_recording_size().toInt() and 0xffff) != 9579) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_recording_video_bitrate().toInt() and 0xffff) != 54714) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_voiceover_placement().toInt() and 0xffff) != 21897) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_aspect_names().toInt() and 0xffff) != 48270) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_chroma_for_color().toInt() and 0xffff) != 5517) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_color_name_key().toInt() and 0xffff) != 52121) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_same_color().toInt() and 0xffff) != 64728) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_slider_value().toInt() and 0xffff) != 26975) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speed_curve_drawing().toInt() and 0xffff) != 53019) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speed_range().toInt() and 0xffff) != 15995) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_text_defaults().toInt() and 0xffff) != 14694) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_text_size_range().toInt() and 0xffff) != 45963) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_volume_range().toInt() and 0xffff) != 41909) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speed_curve_shape().toInt() and 0xffff) != 49315) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speed_curves().toInt() and 0xffff) != 40065) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_voice_effects().toInt() and 0xffff) != 22527) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_captions_engine_plan().toInt() and 0xffff) != 45696) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_captions_plan().toInt() and 0xffff) != 59543) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_release_speech_models().toInt() and 0xffff) != 59646) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speech_engines().toInt() and 0xffff) != 28656) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speech_model_broken_files().toInt() and 0xffff) != 60686) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speech_model_ready().toInt() and 0xffff) != 53792) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speech_model_supports().toInt() and 0xffff) != 3620) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_speech_models().toInt() and 0xffff) != 44820) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_transcribe().toInt() and 0xffff) != 4053) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_func_transcribe_speech().toInt() and 0xffff) != 13831) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The method_engine_ checks follow. Unlike the func_ checks, none of them corresponds to one
    // of the top-level wrappers in this file.
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_apply_ops_json().toInt() and 0xffff) != 13867) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_apply_tool().toInt() and 0xffff) != 4326) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_can_redo().toInt() and 0xffff) != 26826) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_can_undo().toInt() and 0xffff) != 16371) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_clips().toInt() and 0xffff) != 60306) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_duration_seconds().toInt() and 0xffff) != 40281) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_project_json().toInt() and 0xffff) != 28463) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_redo().toInt() and 0xffff) != 30241) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_revision().toInt() and 0xffff) != 34212) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_summary().toInt() and 0xffff) != 9536) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_undo().toInt() and 0xffff) != 63239) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_apply_local_reply().toInt() and 0xffff) != 34257) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_assistant_system_prompt().toInt() and 0xffff) != 51539) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_assistant_tools().toInt() and 0xffff) != 8779) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_begin_assistant_request().toInt() and 0xffff) != 37172) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_call_tool().toInt() and 0xffff) != 5657) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_end_assistant_request().toInt() and 0xffff) != 59505) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_local_prompt().toInt() and 0xffff) != 39874) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_aspect().toInt() and 0xffff) != 27634) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_background().toInt() and 0xffff) != 53415) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_layer_at().toInt() and 0xffff) != 36548) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_layer_frames().toInt() and 0xffff) != 3694) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_aspect().toInt() and 0xffff) != 19414) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_background().toInt() and 0xffff) != 7542) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_add_captions().toInt() and 0xffff) != 45782) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_has_captions().toInt() and 0xffff) != 46888) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_caption_style().toInt() and 0xffff) != 57841) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_dock().toInt() and 0xffff) != 59490) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_multi_select_dock().toInt() and 0xffff) != 11679) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_tool_refusal().toInt() and 0xffff) != 46548) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_apply_look_to_all().toInt() and 0xffff) != 17909) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_apply_tool_to().toInt() and 0xffff) != 41751) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_apply_tool_to_clips().toInt() and 0xffff) != 29240) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_clip_detail().toInt() and 0xffff) != 21022) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_end_dragging().toInt() and 0xffff) != 52008) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_history().toInt() and 0xffff) != 23186) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_history_json().toInt() and 0xffff) != 855) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_fade().toInt() and 0xffff) != 54901) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_speed().toInt() and 0xffff) != 14620) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_volume().toInt() and 0xffff) != 41557) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_undo_steps().toInt() and 0xffff) != 36473) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_add_effect().toInt() and 0xffff) != 13720) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_effect_detail().toInt() and 0xffff) != 5609) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_effect().toInt() and 0xffff) != 49017) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_export_plan().toInt() and 0xffff) != 37065) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_clip_look().toInt() and 0xffff) != 19806) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_fade_max_seconds().toInt() and 0xffff) != 3402) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_adjustments().toInt() and 0xffff) != 25365) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_filter().toInt() and 0xffff) != 1554) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_transition().toInt() and 0xffff) != 45821) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_transition_dragging().toInt() and 0xffff) != 38870) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_transition_detail().toInt() and 0xffff) != 37972) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_transition_max_seconds().toInt() and 0xffff) != 9038) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_transition_target().toInt() and 0xffff) != 37506) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_clip_chroma().toInt() and 0xffff) != 9242) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_clip_mask().toInt() and 0xffff) != 10571) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_mask_outline().toInt() and 0xffff) != 52866) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_chroma_key().toInt() and 0xffff) != 34008) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_mask().toInt() and 0xffff) != 39972) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_animation_max_seconds().toInt() and 0xffff) != 54207) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_clip_motion().toInt() and 0xffff) != 32359) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_freeze().toInt() and 0xffff) != 33368) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_animation().toInt() and 0xffff) != 55674) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_blend().toInt() and 0xffff) != 15631) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_opacity().toInt() and 0xffff) != 48255) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_toggle_keyframe().toInt() and 0xffff) != 31706) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_add_media().toInt() and 0xffff) != 56864) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_info().toInt() and 0xffff) != 12300) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_rename().toInt() and 0xffff) != 42498) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_rename_copy().toInt() and 0xffff) != 54141) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_audio_requests().toInt() and 0xffff) != 4841) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_frame_requests().toInt() and 0xffff) != 43371) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_media_locations().toInt() and 0xffff) != 57811) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_mix_audio().toInt() and 0xffff) != 53317) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_output_info().toInt() and 0xffff) != 16171) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_render_frame().toInt() and 0xffff) != 16597) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_render_preview().toInt() and 0xffff) != 45467) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_animation_range().toInt() and 0xffff) != 2668) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_fade_range().toInt() and 0xffff) != 54180) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_gesture_mask().toInt() and 0xffff) != 29032) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_time_in_clip().toInt() and 0xffff) != 54774) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_transition_range().toInt() and 0xffff) != 15371) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_add_caption_translation().toInt() and 0xffff) != 46872) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_beat_montage().toInt() and 0xffff) != 10323) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_caption_lines().toInt() and 0xffff) != 57767) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_fill_template().toInt() and 0xffff) != 50935) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_remove_silences().toInt() and 0xffff) != 47755) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_scene_frame_times().toInt() and 0xffff) != 38304) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_split_at_scenes().toInt() and 0xffff) != 45083) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_template_slots().toInt() and 0xffff) != 28602) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_analysis_request().toInt() and 0xffff) != 14218) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_clear_beats().toInt() and 0xffff) != 41194) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_clip_sound().toInt() and 0xffff) != 19723) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_clip_speed_curve().toInt() and 0xffff) != 33473) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_find_beats().toInt() and 0xffff) != 4660) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_is_reversed().toInt() and 0xffff) != 21993) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_normalize_volume().toInt() and 0xffff) != 13101) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_ducking().toInt() and 0xffff) != 63557) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_noise_reduction().toInt() and 0xffff) != 39490) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_reverse().toInt() and 0xffff) != 42836) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_speed_curve().toInt() and 0xffff) != 39181) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_voice_effect().toInt() and 0xffff) != 28850) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_add_music().toInt() and 0xffff) != 32865) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_add_overlay().toInt() and 0xffff) != 36308) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_add_text_at().toInt() and 0xffff) != 62204) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_clip_transform().toInt() and 0xffff) != 44353) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_text().toInt() and 0xffff) != 15959) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_text_style().toInt() and 0xffff) != 59944) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_set_transform().toInt() and 0xffff) != 52546) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_engine_text_detail().toInt() and 0xffff) != 15933) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // A single method_glrenderer_ check sits between the engine checks and the timeline checks.
    if ((lib.uniffi_mcut_ffi_checksum_method_glrenderer_render().toInt() and 0xffff) != 1401) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The method_timeline_ checks follow and run in the same way. A mismatch in any one of them
    // stops the whole verification at that point.
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_accessibility_clips().toInt() and 0xffff) != 39078) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_cut_at().toInt() and 0xffff) != 11023) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_drag_began().toInt() and 0xffff) != 55152) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_drag_cancelled().toInt() and 0xffff) != 45504) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_drag_ended().toInt() and 0xffff) != 8967) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_drag_moved().toInt() and 0xffff) != 32695) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_drag_moved_xy().toInt() and 0xffff) != 41219) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_fitted_height().toInt() and 0xffff) != 34724) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_frame_done().toInt() and 0xffff) != 63066) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_is_animating().toInt() and 0xffff) != 64266) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_is_dragging_clip().toInt() and 0xffff) != 2970) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_is_multi_select().toInt() and 0xffff) != 54309) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_long_press_began().toInt() and 0xffff) != 9448) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_long_press_ended().toInt() and 0xffff) != 53247) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_long_press_moved().toInt() and 0xffff) != 40645) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_marked_clip_ids().toInt() and 0xffff) != 50591) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_pan_began().toInt() and 0xffff) != 42529) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_pan_cancelled().toInt() and 0xffff) != 36255) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_pan_changed().toInt() and 0xffff) != 63615) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_pan_ended().toInt() and 0xffff) != 52609) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_pan_moved().toInt() and 0xffff) != 12797) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_pinch_began().toInt() and 0xffff) != 43722) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_pinch_changed().toInt() and 0xffff) != 57292) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_pinch_ended().toInt() and 0xffff) != 47089) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_playhead_seconds().toInt() and 0xffff) != 45761) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_playhead_text().toInt() and 0xffff) != 1181) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_preferred_height().toInt() and 0xffff) != 7258) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_render_into().toInt() and 0xffff) != 10574) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_select().toInt() and 0xffff) != 2991) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_select_adjacent().toInt() and 0xffff) != 18068) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_select_at_playhead().toInt() and 0xffff) != 54093) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_selected_clip_id().toInt() and 0xffff) != 10465) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_set_multi_select().toInt() and 0xffff) != 34593) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_set_playhead().toInt() and 0xffff) != 4781) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_set_viewport().toInt() and 0xffff) != 45240) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_stats().toInt() and 0xffff) != 63023) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_step_playhead().toInt() and 0xffff) != 25717) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_take_haptic().toInt() and 0xffff) != 10456) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_tap().toInt() and 0xffff) != 65201) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_tick().toInt() and 0xffff) != 25509) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_touch_down().toInt() and 0xffff) != 57032) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_trim_frame().toInt() and 0xffff) != 34522) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_method_timeline_zoom_ratio().toInt() and 0xffff) != 17795) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // Constructor checks come after all the method checks; they use the same mask and the same
    // failure message.
    if ((lib.uniffi_mcut_ffi_checksum_constructor_engine_demo().toInt() and 0xffff) != 3032) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_constructor_engine_from_json().toInt() and 0xffff) != 35289) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_constructor_engine_from_json_with_history().toInt() and 0xffff) != 39745) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_constructor_engine_from_server_json().toInt() and 0xffff) != 49036) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_constructor_engine_new().toInt() and 0xffff) != 43548) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_constructor_engine_video_check().toInt() and 0xffff) != 33450) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_constructor_glrenderer_new().toInt() and 0xffff) != 1) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    if ((lib.uniffi_mcut_ffi_checksum_constructor_timeline_new().toInt() and 0xffff) != 27588) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
    // The last check. Its name matches the SpeechProgress type that transcribeSpeech lowers and
    // hands to the library; returning normally from this function means every check above passed.
    if ((lib.uniffi_mcut_ffi_checksum_method_speechprogress_progress().toInt() and 0xffff) != 62826) {
        throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Initializes IntegrityCheckingUniffiLib before UniffiLib, in that fixed order. The first is the
 * type that uniffiCheckContractApiVersion and uniffiCheckApiChecksums read their values from.
 */
fun uniffiEnsureInitialized() {
    IntegrityCheckingUniffiLib.ensureInitialized()
    UniffiLib.ensureInitialized()
}

// Runs [block] and then destroys the receiver, ignoring any error from destroying it.
inline fun <T : Disposable?, R> T.use(block: (T) -> R): R =
    try {
        // The block's result is returned only after the finally clause has run. An exception from
        // the block still propagates once the receiver has been destroyed.
        block(this)
    } finally {
        try {
            // The safe call skips a null receiver, which the bound T : Disposable? allows. Any
            // Throwable from destroy is swallowed, so it can neither replace an exception from the
            // block nor turn a successful result into a failure.
            this?.destroy()
        } catch (e: Throwable) {
        }
    }

// Prefers java.lang.ref.Cleaner when the runtime has it, else falls back to the JNA cleaner.
internal fun UniffiCleaner.Companion.create(): UniffiCleaner =
    try {
        // Class.forName only probes whether the class exists. If it loads, JavaLangRefCleaner is
        // built, and only a ClassNotFoundException selects UniffiJnaCleaner; any other exception
        // from the probe or the constructor is not caught and leaves create.
        Class.forName("java.lang.ref.Cleaner")
        JavaLangRefCleaner()
    } catch (e: ClassNotFoundException) {
        UniffiJnaCleaner()
    }

/**
 * Takes no arguments. The result is lifted to a String only after uniffiRustCall has checked the
 * status, so a failed call throws instead of returning a partial value. With no declared error
 * type, a panic reaches the caller as InternalException.
 */
fun coreVersion(): String {
    return FfiConverterString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_core_version(_status)
        }
    )
}

/**
 * Arguments are lowered in parameter order. clipKind is nullable and goes through
 * FfiConverterOptionalString, so null is sent as an absent value, not as text. favorites is sent
 * as one whole sequence, and the returned List<String> is lifted from a single buffer.
 */
fun dockTools(toolbar: String, clipKind: String?, favorites: List<String>): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_dock_tools(
                FfiConverterString.lower(toolbar),
                FfiConverterOptionalString.lower(clipKind),
                FfiConverterSequenceString.lower(favorites),
                _status,
            )
        }
    )
}

/**
 * decimals is a UInt, so a negative count cannot even be written on the Kotlin side. The three
 * arguments are lowered separately and passed in the order value, decimals, locale.
 */
fun formatDecimal(value: Double, decimals: UInt, locale: String): String {
    return FfiConverterString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_format_decimal(
                FfiConverterDouble.lower(value),
                FfiConverterUInt.lower(decimals),
                FfiConverterString.lower(locale),
                _status,
            )
        }
    )
}

/**
 * Seconds go across as a Double together with a locale string; the String result is lifted only
 * after the status check.
 */
fun formatTimecode(seconds: Double, locale: String): String {
    return FfiConverterString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_format_timecode(
                FfiConverterDouble.lower(seconds),
                FfiConverterString.lower(locale),
                _status,
            )
        }
    )
}

/**
 * Both the query and the whole titles list are lowered before the call. The returned list is built
 * entirely by the library; this wrapper does no filtering or ordering of its own.
 */
fun searchTools(query: String, titles: List<String>): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_search_tools(
                FfiConverterString.lower(query),
                FfiConverterSequenceString.lower(titles),
                _status,
            )
        }
    )
}

/**
 * FfiConverterSequenceTypeToolEntry reads every ToolEntry from the one returned buffer, so the
 * list is complete when it arrives or the lift fails.
 */
fun toolManifest(): List<ToolEntry> {
    return FfiConverterSequenceTypeToolEntry.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_tool_manifest(_status)
        }
    )
}

/**
 * Like toolManifest, this takes no input and lifts a whole list in one step, here of
 * AssistantModel records.
 */
fun assistantModels(): List<AssistantModel> {
    return FfiConverterSequenceTypeAssistantModel.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_assistant_models(_status)
        }
    )
}

/**
 * messagesJson is passed as plain text and is never parsed on the Kotlin side. keepRecentTurns and
 * maxChars are both UInt, so neither can be negative. No CoreException is declared, so a failure
 * inside the library shows up through the general status handling, not as a CoreException.
 */
fun assistantTrimMessages(messagesJson: String, keepRecentTurns: UInt, maxChars: UInt): String {
    return FfiConverterString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_assistant_trim_messages(
                FfiConverterString.lower(messagesJson),
                FfiConverterUInt.lower(keepRecentTurns),
                FfiConverterUInt.lower(maxChars),
                _status,
            )
        }
    )
}

/**
 * A fixed-shape query with no parameters; each call makes a new native call and lifts a new list.
 */
fun backgroundPalette(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_background_palette(_status)
        }
    )
}

/**
 * start is lowered as a whole record, then four Floats in the order dx, dy, scale, rotation.
 * Because all four share one type, swapping two at the call site still compiles, and only the
 * order in this call decides which native parameter receives which value.
 */
fun gestureTransform(start: TransformRecord, dx: Float, dy: Float, scale: Float, rotation: Float): GestureTransform {
    return FfiConverterTypeGestureTransform.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_gesture_transform(
                FfiConverterTypeTransformRecord.lower(start),
                FfiConverterFloat.lower(dx),
                FfiConverterFloat.lower(dy),
                FfiConverterFloat.lower(scale),
                FfiConverterFloat.lower(rotation),
                _status,
            )
        }
    )
}

/**
 * Same form as backgroundPalette: no arguments and a List<String> lifted from the returned buffer.
 */
fun textPalette(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_text_palette(_status)
        }
    )
}

/**
 * Both audio byte arrays and the gain are lowered before the call; the result is a new ByteArray
 * lifted from the returned buffer, not either of the inputs.
 */
fun mixRecordedAudio(sound: ByteArray, mic: ByteArray, micGain: Float): ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_mix_recorded_audio(
                FfiConverterByteArray.lower(sound),
                FfiConverterByteArray.lower(mic),
                FfiConverterFloat.lower(micGain),
                _status,
            )
        }
    )
}

/**
 * unixSeconds is a Long and utcOffsetSeconds an Int, both counted in seconds; for example, an
 * offset of two hours east is passed as 7200 and one of five hours west as -18000.
 */
fun recordingDate(unixSeconds: Long, utcOffsetSeconds: Int, locale: String): String {
    return FfiConverterString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_recording_date(
                FfiConverterLong.lower(unixSeconds),
                FfiConverterInt.lower(utcOffsetSeconds),
                FfiConverterString.lower(locale),
                _status,
            )
        }
    )
}

/**
 * text and the two Double bounds are lowered in order; the result is a List<WordRecord>, the same
 * element type that transcribe and transcribeSpeech return.
 */
fun segmentWords(text: String, startSeconds: Double, endSeconds: Double): List<WordRecord> {
    return FfiConverterSequenceTypeWordRecord.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_segment_words(
                FfiConverterString.lower(text),
                FfiConverterDouble.lower(startSeconds),
                FfiConverterDouble.lower(endSeconds),
                _status,
            )
        }
    )
}

/**
 * Takes and returns a ByteArray. Only the lifted result is handed back, so the caller's mix array
 * is not what is returned.
 */
fun speechAudio(mix: ByteArray): ByteArray {
    return FfiConverterByteArray.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speech_audio(
                FfiConverterByteArray.lower(mix),
                _status,
            )
        }
    )
}

/**
 * Audio bytes and a Double limit go in; a List<Double> comes back, lifted from one buffer.
 */
fun speechPieces(audio: ByteArray, maxSeconds: Double): List<Double> {
    return FfiConverterSequenceDouble.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speech_pieces(
                FfiConverterByteArray.lower(audio),
                FfiConverterDouble.lower(maxSeconds),
                _status,
            )
        }
    )
}

/**
 * The UInt result is lifted directly from the native return value rather than from a sequence
 * buffer.
 */
fun speechSampleRate(): UInt {
    return FfiConverterUInt.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speech_sample_rate(_status)
        }
    )
}

/**
 * Lifted with FfiConverterSequenceTypeTextPresetRecord; each element is a full TextPresetRecord.
 */
fun textPresetList(): List<TextPresetRecord> {
    return FfiConverterSequenceTypeTextPresetRecord.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_text_preset_list(_status)
        }
    )
}

/**
 * One of several name-list queries in this file; each takes no arguments and shares the same lift
 * of a List<String>.
 */
fun effectNames(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_effect_names(_status)
        }
    )
}

/**
 * The ExportPlan is lowered as one record, followed by the speeds list and the locale; the
 * ExportEstimate result is lifted only once the status has been checked.
 */
fun exportEstimate(plan: ExportPlan, speeds: List<Double>, locale: String): ExportEstimate {
    return FfiConverterTypeExportEstimate.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_export_estimate(
                FfiConverterTypeExportPlan.lower(plan),
                FfiConverterSequenceDouble.lower(speeds),
                FfiConverterString.lower(locale),
                _status,
            )
        }
    )
}

/**
 * The element type is UInt, so each frame rate comes back as an unsigned whole number.
 */
fun exportFrameRates(): List<UInt> {
    return FfiConverterSequenceUInt.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_export_frame_rates(_status)
        }
    )
}

/**
 * Lifted with FfiConverterSequenceTypeExportResolution, one ExportResolution per element.
 */
fun exportResolutions(): List<ExportResolution> {
    return FfiConverterSequenceTypeExportResolution.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_export_resolutions(_status)
        }
    )
}

/**
 * copies is a UInt and freeBytes a ULong, so neither can be negative, and freeBytes can hold
 * values above Long.MAX_VALUE. The plan travels as the same ExportPlan type that exportEstimate
 * takes.
 */
fun exportSpace(plan: ExportPlan, copies: UInt, freeBytes: ULong, locale: String): ExportSpace {
    return FfiConverterTypeExportSpace.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_export_space(
                FfiConverterTypeExportPlan.lower(plan),
                FfiConverterUInt.lower(copies),
                FfiConverterULong.lower(freeBytes),
                FfiConverterString.lower(locale),
                _status,
            )
        }
    )
}

/**
 * Lowers five values in parameter order: the speeds list, a Double, a ULong frame count and two
 * UInt dimensions. The result has the same element type as the speeds argument, List<Double>, so
 * it can be fed back into another call that takes speeds.
 */
fun exportSpeedsAfter(
    speeds: List<Double>,
    activeSeconds: Double,
    frames: ULong,
    width: UInt,
    height: UInt,
): List<Double> {
    return FfiConverterSequenceDouble.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_export_speeds_after(
                FfiConverterSequenceDouble.lower(speeds),
                FfiConverterDouble.lower(activeSeconds),
                FfiConverterULong.lower(frames),
                FfiConverterUInt.lower(width),
                FfiConverterUInt.lower(height),
                _status,
            )
        }
    )
}

/**
 * Both dimensions are UInt and are lowered in the order width, height; the result is a String, not
 * a numeric ratio.
 */
fun nearestAspect(width: UInt, height: UInt): String {
    return FfiConverterString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_nearest_aspect(
                FfiConverterUInt.lower(width),
                FfiConverterUInt.lower(height),
                _status,
            )
        }
    )
}

/**
 * The result is nullable: FfiConverterOptionalString lifts an absent value from the library to
 * null, so callers must handle null.
 */
fun failureKey(failure: Failure): String? {
    return FfiConverterOptionalString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_failure_key(
                FfiConverterTypeFailure.lower(failure),
                _status,
            )
        }
    )
}

/**
 * Same no-argument List<String> form as effectNames and the other name lists.
 */
fun adjustmentNames(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_adjustment_names(_status)
        }
    )
}

/**
 * Same no-argument List<String> form as the other name lists.
 */
fun filterNames(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_filter_names(_status)
        }
    )
}

/**
 * A List<String> query that takes no arguments, like adjustmentNames.
 */
fun oneSidedAdjustments(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_one_sided_adjustments(_status)
        }
    )
}

/**
 * Another List<String> query with no arguments.
 */
fun transitionKinds(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_transition_kinds(_status)
        }
    )
}

/**
 * The shape is passed as a free-form String. No CoreException is declared, so an unrecognized
 * shape is not reported as a declared error by this wrapper.
 */
fun defaultMask(shape: String): MaskRecord {
    return FfiConverterTypeMaskRecord.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_default_mask(
                FfiConverterString.lower(shape),
                _status,
            )
        }
    )
}

/**
 * Returns a List<String> of the same kind of value that defaultMask accepts as its shape argument.
 */
fun maskShapes(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_mask_shapes(_status)
        }
    )
}

/**
 * Lifted with FfiConverterSequenceTypeAnimationKindRecord, one AnimationKindRecord per element.
 */
fun animationKinds(): List<AnimationKindRecord> {
    return FfiConverterSequenceTypeAnimationKindRecord.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_animation_kinds(_status)
        }
    )
}

/**
 * No arguments; a List<String> lifted from one buffer.
 */
fun blendModes(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_blend_modes(_status)
        }
    )
}

/**
 * Takes exactly the same three arguments as recordingDate, Long seconds, Int offset in seconds and
 * a locale, but calls a different native entry point.
 */
fun formatDate(unixSeconds: Long, utcOffsetSeconds: Int, locale: String): String {
    return FfiConverterString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_format_date(
                FfiConverterLong.lower(unixSeconds),
                FfiConverterInt.lower(utcOffsetSeconds),
                FfiConverterString.lower(locale),
                _status,
            )
        }
    )
}

@Throws(CoreException::class)
fun projectInfo(json: String): ProjectInfo {
    return FfiConverterTypeProjectInfo.lift(
        uniffiRustCallWithError(CoreException) { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_project_info(
                FfiConverterString.lower(json),
                _status,
            )
        }
    )
}

/**
 * Two frame counts of different widths, writtenFrames as ULong and chunkFrames as UInt, plus a
 * Double start time and a UInt sample rate, lowered in that order. The result is one
 * StreamAlignment record.
 */
fun alignRecordedStream(
    writtenFrames: ULong,
    chunkStartSeconds: Double,
    chunkFrames: UInt,
    sampleRate: UInt,
): StreamAlignment {
    return FfiConverterTypeStreamAlignment.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_align_recorded_stream(
                FfiConverterULong.lower(writtenFrames),
                FfiConverterDouble.lower(chunkStartSeconds),
                FfiConverterUInt.lower(chunkFrames),
                FfiConverterUInt.lower(sampleRate),
                _status,
            )
        }
    )
}

/**
 * Both byte counts are ULong, and so is the result, so no count here can be negative.
 */
fun recordingBytesToFinish(videoBytes: ULong, pcmBytes: ULong): ULong {
    return FfiConverterULong.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_recording_bytes_to_finish(
                FfiConverterULong.lower(videoBytes),
                FfiConverterULong.lower(pcmBytes),
                _status,
            )
        }
    )
}

/**
 * No arguments; a single RecordingSettings record is lifted from the result.
 */
fun recordingSettings(): RecordingSettings {
    return FfiConverterTypeRecordingSettings.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_recording_settings(_status)
        }
    )
}

/**
 * align16 is lowered through FfiConverterBoolean alongside the two UInt dimensions; the result is
 * a RecordingSize record, not a pair of numbers.
 */
fun recordingSize(width: UInt, height: UInt, align16: Boolean): RecordingSize {
    return FfiConverterTypeRecordingSize.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_recording_size(
                FfiConverterUInt.lower(width),
                FfiConverterUInt.lower(height),
                FfiConverterBoolean.lower(align16),
                _status,
            )
        }
    )
}

/**
 * Width and height go in as UInt, and a UInt comes back, lifted directly.
 */
fun recordingVideoBitrate(width: UInt, height: UInt): UInt {
    return FfiConverterUInt.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_recording_video_bitrate(
                FfiConverterUInt.lower(width),
                FfiConverterUInt.lower(height),
                _status,
            )
        }
    )
}

/**
 * heardAtSeconds is nullable and goes through FfiConverterOptionalDouble, so passing null sends an
 * absent value, which is different from passing 0.0.
 */
fun voiceoverPlacement(fromSeconds: Double, heardAtSeconds: Double?): VoiceoverPlacement {
    return FfiConverterTypeVoiceoverPlacement.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_voiceover_placement(
                FfiConverterDouble.lower(fromSeconds),
                FfiConverterOptionalDouble.lower(heardAtSeconds),
                _status,
            )
        }
    )
}

/**
 * No arguments; a List<String> lifted from one buffer.
 */
fun aspectNames(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_aspect_names(_status)
        }
    )
}

/**
 * current is nullable and lowered with FfiConverterOptionalTypeChromaRecord. The result is never
 * null: a ChromaRecord is always lifted, whether current was given or not.
 */
fun chromaForColor(color: String, current: ChromaRecord?): ChromaRecord {
    return FfiConverterTypeChromaRecord.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_chroma_for_color(
                FfiConverterString.lower(color),
                FfiConverterOptionalTypeChromaRecord.lower(current),
                _status,
            )
        }
    )
}

/**
 * A single String in, a single String out; the library decides the key.
 */
fun colorNameKey(color: String): String {
    return FfiConverterString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_color_name_key(
                FfiConverterString.lower(color),
                _status,
            )
        }
    )
}

/**
 * Both strings are lowered in order a, b, and the Boolean answer is lifted through
 * FfiConverterBoolean; the comparison happens in the library, not with Kotlin string equality.
 */
fun sameColor(a: String, b: String): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_same_color(
                FfiConverterString.lower(a),
                FfiConverterString.lower(b),
                _status,
            )
        }
    )
}

/**
 * Takes a SliderRange, the type returned by speedRange, textSizeRange and volumeRange, together
 * with a Double, and returns a Double.
 */
fun sliderValue(range: SliderRange, value: Double): Double {
    return FfiConverterDouble.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_slider_value(
                FfiConverterTypeSliderRange.lower(range),
                FfiConverterDouble.lower(value),
                _status,
            )
        }
    )
}

/**
 * The whole list of points is lowered as one sequence. Its element type, SpeedPointRecord, is the
 * same one speedCurveShape returns, so a shape's points can be passed here directly.
 */
fun speedCurveDrawing(points: List<SpeedPointRecord>): SpeedCurveDrawing {
    return FfiConverterTypeSpeedCurveDrawing.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speed_curve_drawing(
                FfiConverterSequenceTypeSpeedPointRecord.lower(points),
                _status,
            )
        }
    )
}

/**
 * Returns a SliderRange, the type that sliderValue takes as its first argument.
 */
fun speedRange(): SliderRange {
    return FfiConverterTypeSliderRange.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speed_range(_status)
        }
    )
}

/**
 * No arguments; one TextDefaults record is lifted from the result.
 */
fun textDefaults(): TextDefaults {
    return FfiConverterTypeTextDefaults.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_text_defaults(_status)
        }
    )
}

/**
 * Same return type as speedRange and volumeRange, so its result can also be passed to sliderValue.
 */
fun textSizeRange(): SliderRange {
    return FfiConverterTypeSliderRange.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_text_size_range(_status)
        }
    )
}

/**
 * Another SliderRange query with no arguments.
 */
fun volumeRange(): SliderRange {
    return FfiConverterTypeSliderRange.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_volume_range(_status)
        }
    )
}

/**
 * name is passed as a String, and the result is a list of SpeedPointRecord of the same kind
 * speedCurveDrawing takes.
 */
fun speedCurveShape(name: String): List<SpeedPointRecord> {
    return FfiConverterSequenceTypeSpeedPointRecord.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speed_curve_shape(
                FfiConverterString.lower(name),
                _status,
            )
        }
    )
}

/**
 * No arguments; a List<String> lifted from one buffer.
 */
fun speedCurves(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speed_curves(_status)
        }
    )
}

/**
 * No arguments; a List<String> lifted from one buffer.
 */
fun voiceEffects(): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_voice_effects(_status)
        }
    )
}

/**
 * modelId is nullable and goes through FfiConverterOptionalString, while engine, modelFolder and
 * language must be given. The four values are lowered in parameter order.
 */
fun captionsEnginePlan(engine: String, modelId: String?, modelFolder: String, language: String): CaptionsEnginePlan {
    return FfiConverterTypeCaptionsEnginePlan.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_captions_engine_plan(
                FfiConverterString.lower(engine),
                FfiConverterOptionalString.lower(modelId),
                FfiConverterString.lower(modelFolder),
                FfiConverterString.lower(language),
                _status,
            )
        }
    )
}

/**
 * Takes the same first four parameters as captionsEnginePlan plus the Boolean systemTakesFiles,
 * calls a different entry point, and returns the same CaptionsEnginePlan type.
 */
fun captionsPlan(
    engine: String,
    modelId: String?,
    modelFolder: String,
    language: String,
    systemTakesFiles: Boolean,
): CaptionsEnginePlan {
    return FfiConverterTypeCaptionsEnginePlan.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_captions_plan(
                FfiConverterString.lower(engine),
                FfiConverterOptionalString.lower(modelId),
                FfiConverterString.lower(modelFolder),
                FfiConverterString.lower(language),
                FfiConverterBoolean.lower(systemTakesFiles),
                _status,
            )
        }
    )
}

/**
 * Returns Unit and lifts nothing, but the status is still checked, so a panic during the call
 * still surfaces as InternalException.
 */
fun releaseSpeechModels() {
    uniffiRustCall { _status ->
        UniffiLib.uniffi_mcut_ffi_fn_func_release_speech_models(_status)
    }
}

/**
 * Lifted with FfiConverterSequenceTypeSpeechEngineRecord, one SpeechEngineRecord per element.
 */
fun speechEngines(): List<SpeechEngineRecord> {
    return FfiConverterSequenceTypeSpeechEngineRecord.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speech_engines(_status)
        }
    )
}

/**
 * Declares CoreException like projectInfo, so a declared error from the library reaches the caller
 * as a thrown CoreException rather than as an empty list.
 */
@Throws(CoreException::class)
fun speechModelBrokenFiles(modelId: String, modelFolder: String): List<String> {
    return FfiConverterSequenceString.lift(
        uniffiRustCallWithError(CoreException) { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speech_model_broken_files(
                FfiConverterString.lower(modelId),
                FfiConverterString.lower(modelFolder),
                _status,
            )
        }
    )
}

/**
 * Takes the same two strings as speechModelBrokenFiles but declares no error type, and answers
 * with a Boolean.
 */
fun speechModelReady(modelId: String, modelFolder: String): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speech_model_ready(
                FfiConverterString.lower(modelId),
                FfiConverterString.lower(modelFolder),
                _status,
            )
        }
    )
}

/**
 * modelId and language are lowered in that order; the Boolean result is lifted through
 * FfiConverterBoolean.
 */
fun speechModelSupports(modelId: String, language: String): Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speech_model_supports(
                FfiConverterString.lower(modelId),
                FfiConverterString.lower(language),
                _status,
            )
        }
    )
}

/**
 * Lifted with FfiConverterSequenceTypeSpeechModelRecord, one SpeechModelRecord per element.
 */
fun speechModels(): List<SpeechModelRecord> {
    return FfiConverterSequenceTypeSpeechModelRecord.lift(
        uniffiRustCall { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_speech_models(_status)
        }
    )
}

/**
 * Declares CoreException. language is nullable and goes through FfiConverterOptionalString, while
 * the audio bytes are lowered as one ByteArray. The words are lifted only after the status check
 * passes, so a failure throws rather than returning a partial list.
 */
@Throws(CoreException::class)
fun transcribe(modelId: String, modelFolder: String, audio: ByteArray, language: String?): List<WordRecord> {
    return FfiConverterSequenceTypeWordRecord.lift(
        uniffiRustCallWithError(CoreException) { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_transcribe(
                FfiConverterString.lower(modelId),
                FfiConverterString.lower(modelFolder),
                FfiConverterByteArray.lower(audio),
                FfiConverterOptionalString.lower(language),
                _status,
            )
        }
    )
}

/**
 * Takes the same arguments as transcribe plus a SpeechProgress, which is lowered last with
 * FfiConverterTypeSpeechProgress and passed to the native call. It also declares CoreException and
 * returns the same List<WordRecord>.
 */
@Throws(CoreException::class)
fun transcribeSpeech(
    modelId: String,
    modelFolder: String,
    audio: ByteArray,
    language: String?,
    progress: SpeechProgress,
): List<WordRecord> {
    return FfiConverterSequenceTypeWordRecord.lift(
        uniffiRustCallWithError(CoreException) { _status ->
            UniffiLib.uniffi_mcut_ffi_fn_func_transcribe_speech(
                FfiConverterString.lower(modelId),
                FfiConverterString.lower(modelFolder),
                FfiConverterByteArray.lower(audio),
                FfiConverterOptionalString.lower(language),
                FfiConverterTypeSpeechProgress.lower(progress),
                _status,
            )
        }
    )
}
