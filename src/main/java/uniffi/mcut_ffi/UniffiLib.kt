/*
 * Binds the Kotlin side of a UniFFI binding to the native mcut_ffi library by JNA direct mapping.
 * When the init block calls Native.register, each external function below is matched to the native
 * symbol of the same name, and the first access to this object runs that block. Callers pass Long
 * handles for engine, glrenderer and timeline objects, RustBuffer.ByValue structs for serialized
 * strings, lists and records, and plain numbers for scalars. Nearly every function also takes a
 * UniffiRustCallStatus that the native side fills with the outcome. Asynchronous results go
 * through a poll, complete, free sequence on a future handle.
 */
package uniffi.mcut_ffi

import com.sun.jna.Native

@Suppress("ClassName")
internal object UniffiLib {
    /**
     * Built on the first read, not at load, so no cleaner exists until something asks for one.
     * Kotlin's default lazy mode is synchronized, so concurrent first reads still end up sharing a
     * single UniffiCleaner instance.
     */
    internal val CLEANER: UniffiCleaner by lazy {
        UniffiCleaner.create()
    }

    // Binds the native functions below and hands the speech-progress callback vtable to the library.
    init {
        // The library name comes from findLibraryName for "mcut_ffi". If JNA cannot load that
        // library, Native.register throws here, during object initialization, and no external
        // function of this object can be called. Binding goes by declared name, so renaming an
        // external fun breaks its link to the native symbol.
        Native.register(UniffiLib::class.java, findLibraryName("mcut_ffi"))
        // Must follow Native.register: register receives this object, and calling any of its
        // external functions before they are bound would fail with UnsatisfiedLinkError.
        uniffiCallbackInterfaceSpeechProgress.register(this)
    }

    /**
     * Has an empty body. Touching any member of a Kotlin object forces its initialization, so
     * calling this runs the init block, including library loading and callback registration, at a
     * moment the caller picks rather than inside the first real native call.
     */
    internal fun ensureInitialized() {}

    /**
     * The future functions come in one set per result type: f32, f64, i8 to i64, u8 to u64,
     * rust_buffer and void. Poll, complete, free and cancel for one future all take that future's
     * Long handle. Cancel asks the native side to stop a future that has not finished. It takes no
     * call status and returns nothing, and the handle must still go through the matching free
     * function afterwards.
     */
    external fun ffi_mcut_ffi_rust_future_cancel_f32(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_f64(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_i16(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_i32(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_i64(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_i8(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_rust_buffer(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_u16(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_u32(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_u64(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_u8(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_cancel_void(`handle`: Long,
    ): Unit
    /**
     * Complete reads the result of a future after poll has reported it ready. Errors raised inside
     * the future are written to uniffi_out_err, and the returned number is meaningful only when
     * that status reports success.
     */
    external fun ffi_mcut_ffi_rust_future_complete_f32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Float
    external fun ffi_mcut_ffi_rust_future_complete_f64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    external fun ffi_mcut_ffi_rust_future_complete_i16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Short
    external fun ffi_mcut_ffi_rust_future_complete_i32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun ffi_mcut_ffi_rust_future_complete_i64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun ffi_mcut_ffi_rust_future_complete_i8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    /**
     * The returned struct is copied by value, but its data pointer still points at memory
     * allocated by the native library. Whoever lifts the bytes must later hand the buffer to
     * ffi_mcut_ffi_rustbuffer_free exactly once.
     */
    external fun ffi_mcut_ffi_rust_future_complete_rust_buffer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * A u16 fits inside the positive range of Int, so a result of 65535 reads as 65535 with no
     * sign change.
     */
    external fun ffi_mcut_ffi_rust_future_complete_u16(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    /**
     * Unsigned results use Kotlin's signed types: u32 arrives as Int and u64 as Long, with the
     * bits unchanged. A u32 of 4294967295 therefore reads as -1, and a u64 above Long.MAX_VALUE
     * reads as negative, so convert with toUInt or toULong before comparing.
     */
    external fun ffi_mcut_ffi_rust_future_complete_u32(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun ffi_mcut_ffi_rust_future_complete_u64(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun ffi_mcut_ffi_rust_future_complete_u8(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    /**
     * Returns nothing, yet it still has to be called for a void future, since this is where any
     * error the future produced is written into uniffi_out_err.
     */
    external fun ffi_mcut_ffi_rust_future_complete_void(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Free releases the future and any result it still holds, and once freed the handle must not
     * reach poll, complete or cancel again. The order for each future is to poll until ready,
     * complete once, then free once, or else to cancel and then free.
     */
    external fun ffi_mcut_ffi_rust_future_free_f32(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_f64(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_i16(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_i32(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_i64(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_i8(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_rust_buffer(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_u16(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_u32(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_u64(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_u8(`handle`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_free_void(`handle`: Long,
    ): Unit
    /**
     * Poll does not block. It hands callback to the native side, which later invokes it with
     * callbackData and a poll code, either when the future is ready or when it wants to be polled
     * again. callbackData comes back unchanged, which lets the Kotlin side find the waiting
     * continuation. The callback object must stay strongly reachable until it fires, because JNA
     * drops the native stub of a Callback that has been garbage-collected.
     */
    external fun ffi_mcut_ffi_rust_future_poll_f32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_f64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_i16(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_i32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_i64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_i8(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_rust_buffer(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_u16(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_u32(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_u64(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_u8(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    external fun ffi_mcut_ffi_rust_future_poll_void(`handle`: Long,
    `callback`: UniffiRustFutureContinuationCallback,
    `callbackData`: Long,
    ): Unit
    /**
     * Allocates a native buffer with room for size bytes. The caller owns it until a call that
     * takes it consumes it, or until it is released through ffi_mcut_ffi_rustbuffer_free.
     */
    external fun ffi_mcut_ffi_rustbuffer_alloc(`size`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Releases a buffer the native side allocated. Each such buffer is freed once, and a buffer
     * already consumed by a call that took it as an argument must not be freed again here.
     */
    external fun ffi_mcut_ffi_rustbuffer_free(`buf`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Copies the JVM-side bytes described by ForeignBytes into a new buffer owned by the native
     * side, so the source memory may be reused once the call returns. The returned buffer follows
     * the same free-once rule as any other.
     */
    external fun ffi_mcut_ffi_rustbuffer_from_bytes(`bytes`: ForeignBytes.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Consumes buf and returns a buffer with room for at least additional more bytes. Only the
     * returned struct may be used afterwards, because the storage behind the old one may have
     * moved.
     */
    external fun ffi_mcut_ffi_rustbuffer_reserve(`buf`: RustBuffer.ByValue,
    `additional`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Clone returns a second handle to the same native object: one more reference, not a copy of
     * its state, so edits made through one handle are seen through the other. Each handle,
     * original or clone, needs its own free call.
     */
    external fun uniffi_mcut_ffi_fn_clone_engine(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_mcut_ffi_fn_clone_glrenderer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_mcut_ffi_fn_clone_timeline(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    /**
     * Each constructor returns a new handle owned by the caller, who must release it with the
     * matching free function. On failure the error is in uniffi_out_err and the returned Long is
     * not a handle to use. String arguments such as title cross as RustBuffer.ByValue holding
     * their serialized bytes. UniFFI's callee takes ownership of such argument buffers, so the
     * caller does not free them.
     */
    external fun uniffi_mcut_ffi_fn_constructor_engine_demo(`title`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_mcut_ffi_fn_constructor_engine_from_json(`json`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_mcut_ffi_fn_constructor_engine_from_json_with_history(`json`: RustBuffer.ByValue,
    `historyJson`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_mcut_ffi_fn_constructor_engine_from_server_json(`json`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    /**
     * aspect crosses as a serialized RustBuffer rather than a number, the same form that the
     * engine's set_aspect takes and its aspect method returns.
     */
    external fun uniffi_mcut_ffi_fn_constructor_engine_new(`name`: RustBuffer.ByValue,
    `aspect`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    /**
     * clips, a whole list, arrives as one RustBuffer: UniFFI serializes sequences and records into
     * a single buffer rather than passing arrays.
     */
    external fun uniffi_mcut_ffi_fn_constructor_engine_video_check(`clips`: RustBuffer.ByValue,
    `title`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    /**
     * Takes no input at all besides the call status, yet still returns a fresh handle that needs
     * uniffi_mcut_ffi_fn_free_glrenderer once.
     */
    external fun uniffi_mcut_ffi_fn_constructor_glrenderer_new(uniffi_out_err: UniffiRustCallStatus,
    ): Long
    /**
     * Takes the engine as a raw Long handle, so the new timeline is created against one native
     * engine object. That engine handle has to be live at the time of the call.
     */
    external fun uniffi_mcut_ffi_fn_constructor_timeline_new(`engine`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    /**
     * Free drops the reference a handle holds, after which that handle is invalid. Passing it to
     * any method, or to free again, would use released native state. Clones made earlier stay
     * valid until they are freed themselves.
     */
    external fun uniffi_mcut_ffi_fn_free_engine(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_free_glrenderer(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_free_timeline(`handle`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * The func_ entries are free functions that need no object handle. The ones taking only a
     * status, such as this one, return a serialized RustBuffer that the caller decodes and then
     * frees.
     */
    external fun uniffi_mcut_ffi_fn_func_adjustment_names(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * writtenFrames is a Long while chunkFrames is an Int, so a running total can exceed
     * Int.MAX_VALUE (about 2.1 billion) while a single chunk cannot. chunkStartSeconds is given in
     * seconds, so sampleRate is the only argument relating frame counts to time.
     */
    external fun uniffi_mcut_ffi_fn_func_align_recorded_stream(`writtenFrames`: Long,
    `chunkStartSeconds`: Double,
    `chunkFrames`: Int,
    `sampleRate`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_animation_kinds(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_aspect_names(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_assistant_models(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * keepRecentTurns and maxChars cross as Int, which UniFFI uses for both i32 and u32. If the
     * native side declares them unsigned, a negative Kotlin value is read as a number above
     * 2147483647.
     */
    external fun uniffi_mcut_ffi_fn_func_assistant_trim_messages(`messagesJson`: RustBuffer.ByValue,
    `keepRecentTurns`: Int,
    `maxChars`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_background_palette(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_blend_modes(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_captions_engine_plan(`engine`: RustBuffer.ByValue,
    `modelId`: RustBuffer.ByValue,
    `modelFolder`: RustBuffer.ByValue,
    `language`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * captions_plan has the same four leading arguments as captions_engine_plan, plus
     * systemTakesFiles. In UniFFI a Boolean crosses as a Byte, 1 for true and 0 for false, which
     * is why flags here and below are Bytes.
     */
    external fun uniffi_mcut_ffi_fn_func_captions_plan(`engine`: RustBuffer.ByValue,
    `modelId`: RustBuffer.ByValue,
    `modelFolder`: RustBuffer.ByValue,
    `language`: RustBuffer.ByValue,
    `systemTakesFiles`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_chroma_for_color(`color`: RustBuffer.ByValue,
    `current`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_color_name_key(`color`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_core_version(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_default_mask(`shape`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_dock_tools(`toolbar`: RustBuffer.ByValue,
    `clipKind`: RustBuffer.ByValue,
    `favorites`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_effect_names(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * plan crosses as a RustBuffer, the same form that the engine's export_plan returns and that
     * export_space takes. speeds and locale are serialized as well.
     */
    external fun uniffi_mcut_ffi_fn_func_export_estimate(`plan`: RustBuffer.ByValue,
    `speeds`: RustBuffer.ByValue,
    `locale`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_export_frame_rates(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_export_resolutions(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * freeBytes is a Long, so byte counts beyond the roughly 2 GiB an Int can hold pass through.
     * copies is an Int.
     */
    external fun uniffi_mcut_ffi_fn_func_export_space(`plan`: RustBuffer.ByValue,
    `copies`: Int,
    `freeBytes`: Long,
    `locale`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes serialized speeds plus four scalars. frames is a Long and activeSeconds a Double, so a
     * large frame count does not overflow and fractional seconds are kept.
     */
    external fun uniffi_mcut_ffi_fn_func_export_speeds_after(`speeds`: RustBuffer.ByValue,
    `activeSeconds`: Double,
    `frames`: Long,
    `width`: Int,
    `height`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_failure_key(`failure`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_filter_names(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * The instant and its offset are separate arguments, so the caller supplies the UTC offset in
     * force at that moment, for example 3600 for one hour ahead of UTC or -18000 for five hours
     * behind. recording_date takes the same three arguments in the same order.
     */
    external fun uniffi_mcut_ffi_fn_func_format_date(`unixSeconds`: Long,
    `utcOffsetSeconds`: Int,
    `locale`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_format_decimal(`value`: Double,
    `decimals`: Int,
    `locale`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_format_timecode(`seconds`: Double,
    `locale`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * start is a serialized value, and dx, dy, scale and rotation are Floats passed alongside it.
     * The engine's gesture_mask takes similar deltas but names its angle degrees. JNA passes
     * Floats purely by position, so argument order is the only thing tying each value to its
     * meaning.
     */
    external fun uniffi_mcut_ffi_fn_func_gesture_transform(`start`: RustBuffer.ByValue,
    `dx`: Float,
    `dy`: Float,
    `scale`: Float,
    `rotation`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_mask_shapes(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * sound and mic arrive as serialized buffers that the callee consumes, and micGain as a Float.
     * The result comes back as a new RustBuffer for the caller to free.
     */
    external fun uniffi_mcut_ffi_fn_func_mix_recorded_audio(`sound`: RustBuffer.ByValue,
    `mic`: RustBuffer.ByValue,
    `micGain`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_nearest_aspect(`width`: Int,
    `height`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_one_sided_adjustments(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_project_info(`json`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a plain Long, so unlike RustBuffer results there is nothing to free. Both inputs are
     * Long byte counts.
     */
    external fun uniffi_mcut_ffi_fn_func_recording_bytes_to_finish(`videoBytes`: Long,
    `pcmBytes`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_mcut_ffi_fn_func_recording_date(`unixSeconds`: Long,
    `utcOffsetSeconds`: Int,
    `locale`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_recording_settings(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * align16 is a Boolean sent as a Byte, while width and height are plain Ints. The result is a
     * serialized RustBuffer.
     */
    external fun uniffi_mcut_ffi_fn_func_recording_size(`width`: Int,
    `height`: Int,
    `align16`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_recording_video_bitrate(`width`: Int,
    `height`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    /**
     * Takes no arguments and returns nothing, so its effect is visible only in native state, and
     * its only failure signal is uniffi_out_err.
     */
    external fun uniffi_mcut_ffi_fn_func_release_speech_models(uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * Boolean results come back as a Byte too, and under UniFFI's convention 0 means false and 1
     * true. The caller compares with 0 rather than using the Byte as a count.
     */
    external fun uniffi_mcut_ffi_fn_func_same_color(`a`: RustBuffer.ByValue,
    `b`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_func_search_tools(`query`: RustBuffer.ByValue,
    `titles`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_segment_words(`text`: RustBuffer.ByValue,
    `startSeconds`: Double,
    `endSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_slider_value(`range`: RustBuffer.ByValue,
    `value`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    external fun uniffi_mcut_ffi_fn_func_speech_audio(`mix`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_speech_engines(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_speech_model_broken_files(`modelId`: RustBuffer.ByValue,
    `modelFolder`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * speech_model_ready and speech_model_supports both take two serialized strings and return a
     * Byte boolean.
     */
    external fun uniffi_mcut_ffi_fn_func_speech_model_ready(`modelId`: RustBuffer.ByValue,
    `modelFolder`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_func_speech_model_supports(`modelId`: RustBuffer.ByValue,
    `language`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_func_speech_models(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_speech_pieces(`audio`: RustBuffer.ByValue,
    `maxSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a bare Int, one of the few func_ results here that needs no decoding or freeing.
     */
    external fun uniffi_mcut_ffi_fn_func_speech_sample_rate(uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun uniffi_mcut_ffi_fn_func_speed_curve_drawing(`points`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_speed_curve_shape(`name`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_speed_curves(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_speed_range(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_text_defaults(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_text_palette(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_text_preset_list(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_text_size_range(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_tool_manifest(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * transcribe takes model id, model folder, serialized audio and language, all as RustBuffers
     * consumed by the callee, and returns a serialized result.
     */
    external fun uniffi_mcut_ffi_fn_func_transcribe(`modelId`: RustBuffer.ByValue,
    `modelFolder`: RustBuffer.ByValue,
    `audio`: RustBuffer.ByValue,
    `language`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Same arguments as transcribe plus progress, a Long handle for a SpeechProgress callback
     * object. The native side reaches that object through the vtable registered in init, which has
     * already run by the time any member of this object is reachable.
     */
    external fun uniffi_mcut_ffi_fn_func_transcribe_speech(`modelId`: RustBuffer.ByValue,
    `modelFolder`: RustBuffer.ByValue,
    `audio`: RustBuffer.ByValue,
    `language`: RustBuffer.ByValue,
    `progress`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_transition_kinds(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_voice_effects(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_voiceover_placement(`fromSeconds`: Double,
    `heardAtSeconds`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_func_volume_range(uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Passes the SpeechProgress vtable struct to the native side, which keeps using it after the
     * call returns. The Kotlin instance handed in must therefore stay reachable for the life of
     * the process. Like the future poll, cancel and free functions, it takes no call status.
     */
    external fun uniffi_mcut_ffi_fn_init_callback_vtable_speechprogress(`vtable`: UniffiVTableCallbackInterfaceSpeechProgress,
    ): Unit
    /**
     * Unlike the other method_ entries, ptr here is a RustBuffer holding the serialized error
     * value, not a Long object handle.
     */
    external fun uniffi_mcut_ffi_fn_method_coreerror_key(`ptr`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Each engine method takes the engine's Long handle first, as ptr, and that handle must not
     * have been freed. Many engine edits return a RustBuffer holding a serialized result.
     * Yes-or-no queries such as can_undo return a Byte, and measurements such as duration_seconds
     * return a Double.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_add_caption_translation(`ptr`: Long,
    `texts`: RustBuffer.ByValue,
    `bilingual`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_add_captions(`ptr`: Long,
    `words`: RustBuffer.ByValue,
    `preset`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_add_effect(`ptr`: Long,
    `effect`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_add_media(`ptr`: Long,
    `items`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_add_music(`ptr`: Long,
    `item`: RustBuffer.ByValue,
    `atSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_add_overlay(`ptr`: Long,
    `item`: RustBuffer.ByValue,
    `atSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_add_text_at(`ptr`: Long,
    `text`: RustBuffer.ByValue,
    `atSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_analysis_request(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * animation_max_seconds returns a single Double, while animation_range returns a serialized
     * RustBuffer for the same clipId and which. fade and transition have the same pair of
     * max_seconds and range methods.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_animation_max_seconds(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `which`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    external fun uniffi_mcut_ffi_fn_method_engine_animation_range(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `which`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_apply_local_reply(`ptr`: Long,
    `answer`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_apply_look_to_all(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * revision returns a plain Long, but expectedRevision travels as a RustBuffer. It is therefore
     * a serialized value produced by a converter, not the raw Long. label and opsJson are
     * serialized strings.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_apply_ops_json(`ptr`: Long,
    `label`: RustBuffer.ByValue,
    `opsJson`: RustBuffer.ByValue,
    `expectedRevision`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_apply_tool(`ptr`: Long,
    `toolId`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_apply_tool_to(`ptr`: Long,
    `toolId`: RustBuffer.ByValue,
    `clipId`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_apply_tool_to_clips(`ptr`: Long,
    `toolId`: RustBuffer.ByValue,
    `clipIds`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_aspect(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_assistant_system_prompt(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_assistant_tools(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * startFrame is a Long, so positions far into a project fit, while frames, the length of the
     * window, is an Int. mix_audio takes the same pair plus serialized sources.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_audio_requests(`ptr`: Long,
    `startFrame`: Long,
    `frames`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_background(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_beat_montage(`ptr`: Long,
    `musicClipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Takes only the handle and returns nothing. end_assistant_request has the same shape, and
     * neither reports anything beyond uniffi_out_err.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_begin_assistant_request(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_method_engine_call_tool(`ptr`: Long,
    `name`: RustBuffer.ByValue,
    `argumentsJson`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_can_redo(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_method_engine_can_undo(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_method_engine_caption_lines(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_clear_beats(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_clip_chroma(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_clip_detail(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_clip_look(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_clip_mask(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_clip_motion(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_clip_sound(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_clip_speed_curve(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_clip_transform(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_clips(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_dock(`ptr`: Long,
    `selected`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    `favorites`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_duration_seconds(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    external fun uniffi_mcut_ffi_fn_method_engine_effect_detail(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_end_assistant_request(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    /**
     * end_dragging takes only the handle, while many setters below take a dragging Byte. It
     * reports nothing but uniffi_out_err.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_end_dragging(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_method_engine_export_plan(`ptr`: Long,
    `resolution`: RustBuffer.ByValue,
    `fps`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_fade_max_seconds(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    external fun uniffi_mcut_ffi_fn_method_engine_fade_range(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_fill_template(`ptr`: Long,
    `media`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * find_beats returns an Int directly, as does split_at_scenes, so those results leave no
     * buffer to free. audio arrives serialized and is consumed.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_find_beats(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `audio`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun uniffi_mcut_ffi_fn_method_engine_frame_requests(`ptr`: Long,
    `seconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_freeze(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Ten arguments in fixed order: viewWidth and viewHeight come before dx, dy, scale and
     * degrees. JNA matches arguments by position, so swapping two of these Floats still compiles
     * but silently passes each value into the wrong slot.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_gesture_mask(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `start`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    `viewWidth`: Float,
    `viewHeight`: Float,
    `dx`: Float,
    `dy`: Float,
    `scale`: Float,
    `degrees`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_has_captions(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_method_engine_history(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_history_json(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_info(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_is_reversed(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    /**
     * x and y are Floats given together with viewWidth and viewHeight. layer_frames and
     * mask_outline take the same view size pair, so every one of these calls needs the current
     * view size.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_layer_at(`ptr`: Long,
    `seconds`: Double,
    `x`: Float,
    `y`: Float,
    `viewWidth`: Float,
    `viewHeight`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_layer_frames(`ptr`: Long,
    `seconds`: Double,
    `viewWidth`: Float,
    `viewHeight`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_local_prompt(`ptr`: Long,
    `request`: RustBuffer.ByValue,
    `language`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_mask_outline(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `seconds`: Double,
    `viewWidth`: Float,
    `viewHeight`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_media_locations(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_mix_audio(`ptr`: Long,
    `startFrame`: Long,
    `frames`: Int,
    `sources`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_multi_select_dock(`ptr`: Long,
    `marked`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a Float directly rather than a buffer. clipId and audio are serialized arguments the
     * callee consumes.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_normalize_volume(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `audio`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Float
    external fun uniffi_mcut_ffi_fn_method_engine_output_info(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_project_json(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * redo, undo and undo_steps all return a Long, as revision does. undo_steps takes its count as
     * an Int.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_redo(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_mcut_ffi_fn_method_engine_remove_silences(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `audio`: RustBuffer.ByValue,
    `minSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_rename(`ptr`: Long,
    `name`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_method_engine_rename_copy(`ptr`: Long,
    `name`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    /**
     * render_frame and render_preview share seconds, serialized frames and a serialized format.
     * Only render_preview takes an explicit width and height as Ints.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_render_frame(`ptr`: Long,
    `seconds`: Double,
    `frames`: RustBuffer.ByValue,
    `format`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_render_preview(`ptr`: Long,
    `seconds`: Double,
    `frames`: RustBuffer.ByValue,
    `width`: Int,
    `height`: Int,
    `format`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_revision(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_mcut_ffi_fn_method_engine_scene_frame_times(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * dragging is a Byte flag. This setter returns nothing, whereas set_animation, set_blend and
     * several other setters return a RustBuffer that the caller must free.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_set_adjustments(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `adjust`: RustBuffer.ByValue,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_method_engine_set_animation(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `which`: RustBuffer.ByValue,
    `kind`: RustBuffer.ByValue,
    `seconds`: Double,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_aspect(`ptr`: Long,
    `aspect`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_method_engine_set_background(`ptr`: Long,
    `color`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_method_engine_set_blend(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `mode`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Declared without a return type, which for a Kotlin function with no body means Unit, the
     * same as the explicit ": Unit" elsewhere.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_set_caption_style(`ptr`: Long,
    `styleRecord`: RustBuffer.ByValue,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_engine_set_chroma_key(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `chroma`: RustBuffer.ByValue,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_ducking(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `duck`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_effect(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `effect`: RustBuffer.ByValue,
    `intensity`: Float,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_fade(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `fadeInSeconds`: Double,
    `fadeOutSeconds`: Double,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_filter(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `filter`: RustBuffer.ByValue,
    `intensity`: Float,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_engine_set_mask(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `maskRecord`: RustBuffer.ByValue,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_noise_reduction(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `denoise`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * set_opacity and set_transform take playheadSeconds after the dragging flag, while set_volume
     * and set_speed end at dragging. Because binding is positional, argument order must match the
     * native declaration exactly.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_set_opacity(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `opacity`: Float,
    `dragging`: Byte,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_reverse(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `reversed`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_speed(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `speed`: Double,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_speed_curve(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `preset`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_text(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `text`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_engine_set_text_style(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `styleRecord`: RustBuffer.ByValue,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_engine_set_transform(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `transform`: RustBuffer.ByValue,
    `dragging`: Byte,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    )
    /**
     * set_transition and set_transition_dragging share clipId, kind and durationSeconds. Only the
     * latter carries the dragging flag, and both return nothing.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_set_transition(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `kind`: RustBuffer.ByValue,
    `durationSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_engine_set_transition_dragging(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `kind`: RustBuffer.ByValue,
    `durationSeconds`: Double,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_method_engine_set_voice_effect(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `effect`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_set_volume(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `volume`: Float,
    `dragging`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_split_at_scenes(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `frames`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Int
    external fun uniffi_mcut_ffi_fn_method_engine_summary(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_template_slots(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_text_detail(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_time_in_clip(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    /**
     * Returns a Byte boolean under the same convention as can_undo and is_reversed.
     */
    external fun uniffi_mcut_ffi_fn_method_engine_toggle_keyframe(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_method_engine_tool_refusal(`ptr`: Long,
    `toolId`: RustBuffer.ByValue,
    `clipId`: RustBuffer.ByValue,
    `playheadSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_transition_detail(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_transition_max_seconds(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    external fun uniffi_mcut_ffi_fn_method_engine_transition_range(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_transition_target(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_engine_undo(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    external fun uniffi_mcut_ffi_fn_method_engine_undo_steps(`ptr`: Long,
    `steps`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): Long
    /**
     * The renderer method takes two handles, ptr for the glrenderer and engine for an engine
     * object, and both must be live. The Byte result is a boolean under the usual convention.
     */
    external fun uniffi_mcut_ffi_fn_method_glrenderer_render(`ptr`: Long,
    `engine`: Long,
    `seconds`: Double,
    `frames`: RustBuffer.ByValue,
    `width`: Int,
    `height`: Int,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    /**
     * Timeline methods take the timeline's Long handle as ptr. accessibility_clips and
     * playhead_text take a serialized locale and return serialized text.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_accessibility_clips(`ptr`: Long,
    `locale`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_timeline_cut_at(`ptr`: Long,
    `x`: Float,
    `y`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * drag_began takes a position, while drag_moved, drag_moved_xy and drag_ended take only deltas
     * and a time. The position therefore reaches the timeline only through drag_began.
     * drag_cancelled takes nothing beyond the handle.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_drag_began(`ptr`: Long,
    `x`: Float,
    `y`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_timeline_drag_cancelled(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_method_timeline_drag_ended(`ptr`: Long,
    `timeSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_method_timeline_drag_moved(`ptr`: Long,
    `dx`: Float,
    `timeSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_drag_moved_xy(`ptr`: Long,
    `dx`: Float,
    `dy`: Float,
    `timeSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_fitted_height(`ptr`: Long,
    `editorHeight`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): Float
    /**
     * frameMs is in milliseconds as a Double, while tick takes its time in seconds, so passing one
     * unit where the other is expected scales the value by 1000.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_frame_done(`ptr`: Long,
    `frameMs`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_is_animating(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_method_timeline_is_dragging_clip(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_method_timeline_is_multi_select(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    /**
     * long_press_began takes x and y and returns a Byte, long_press_moved takes only x, and
     * long_press_ended takes nothing and returns a Byte.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_long_press_began(`ptr`: Long,
    `x`: Float,
    `y`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_method_timeline_long_press_ended(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_method_timeline_long_press_moved(`ptr`: Long,
    `x`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_marked_clip_ids(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * pan_began takes no position, unlike drag_began. pan_changed carries only dx and pan_moved
     * both dx and dy, each together with a time in seconds.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_pan_began(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_pan_cancelled(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_pan_changed(`ptr`: Long,
    `dx`: Float,
    `timeSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_pan_ended(`ptr`: Long,
    `timeSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_pan_moved(`ptr`: Long,
    `dx`: Float,
    `dy`: Float,
    `timeSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    )
    /**
     * pinch_began takes only the focal x. pinch_changed takes a scale and a focal x, and
     * pinch_ended takes nothing.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_pinch_began(`ptr`: Long,
    `focalX`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_pinch_changed(`ptr`: Long,
    `scale`: Float,
    `focalX`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_pinch_ended(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_playhead_seconds(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    external fun uniffi_mcut_ffi_fn_method_timeline_playhead_text(`ptr`: Long,
    `locale`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_timeline_preferred_height(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Float
    /**
     * address is a raw memory address passed as a plain Long, so JNA does no bounds checking on
     * it. The caller must keep that memory valid until the call returns and pass width, height and
     * rowBytes consistent with it.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_render_into(`ptr`: Long,
    `address`: Long,
    `width`: Int,
    `height`: Int,
    `rowBytes`: Int,
    `format`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    ): Unit
    external fun uniffi_mcut_ffi_fn_method_timeline_select(`ptr`: Long,
    `clipId`: RustBuffer.ByValue,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_select_adjacent(`ptr`: Long,
    `forward`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_timeline_select_at_playhead(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_timeline_selected_clip_id(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_timeline_set_multi_select(`ptr`: Long,
    `on`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    )
    /**
     * set_playhead takes an absolute time in seconds and returns nothing, while step_playhead
     * takes a direction Byte and returns a Double.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_set_playhead(`ptr`: Long,
    `seconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_set_viewport(`ptr`: Long,
    `width`: Float,
    `height`: Float,
    `scale`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_stats(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_timeline_step_playhead(`ptr`: Long,
    `forward`: Byte,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
    /**
     * Returns a serialized RustBuffer like the other query results, so each call's buffer has to
     * be decoded and freed.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_take_haptic(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    external fun uniffi_mcut_ffi_fn_method_timeline_tap(`ptr`: Long,
    `x`: Float,
    `y`: Float,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * tick takes the current time in seconds and returns a Byte boolean. is_animating,
     * is_dragging_clip and is_multi_select also return Bytes.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_tick(`ptr`: Long,
    `nowSeconds`: Double,
    uniffi_out_err: UniffiRustCallStatus,
    ): Byte
    external fun uniffi_mcut_ffi_fn_method_timeline_touch_down(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    )
    external fun uniffi_mcut_ffi_fn_method_timeline_trim_frame(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): RustBuffer.ByValue
    /**
     * Returns a Double directly, like playhead_seconds, with nothing to free.
     */
    external fun uniffi_mcut_ffi_fn_method_timeline_zoom_ratio(`ptr`: Long,
    uniffi_out_err: UniffiRustCallStatus,
    ): Double
}
