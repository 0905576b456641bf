/*
 * Binds this object to the mcut_ffi native library through JNA direct mapping and checks that the
 * library matches these bindings. The init block registers every external function below, then
 * runs the contract-version check and the checksum check on the object; if any of these throws,
 * the object's initialization fails. Each external function takes no arguments and returns a
 * 32-bit Int. 228 of them are per-entry checksums, grouped by constructor, free function and
 * object method, and the last one reports the contract version. ensureInitialized needs no body,
 * because any access to the object triggers init.
 */
package uniffi.mcut_ffi

import com.sun.jna.Native

// Integrity check: loads the native library, then verifies the contract
// version and the per-function API checksums against it.
object IntegrityCheckingUniffiLib {
    /**
     * Kotlin runs this block once, on the first access to the object, and the JVM serialises it,
     * so concurrent first callers wait instead of registering twice. If any step throws, that
     * first access fails with ExceptionInInitializerError and every later access fails with
     * NoClassDefFoundError, so a mismatched library leaves the object unusable rather than
     * half-checked.
     */
    init {
        // Registration has to come first because both checks call the external functions, and an
        // external fun with no bound native symbol throws UnsatisfiedLinkError when called.
        // Native.register binds each external method of the class by its own name, so every
        // declaration below only works if the library exports a symbol with exactly that name. The
        // library file is whatever findLibraryName resolves for the component name mcut_ffi.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "mcut_ffi"))
        // The contract-version check runs before the checksum pass, so the next line is reached
        // only if this call returns without throwing.
        uniffiCheckContractApiVersion(this)
        // This is the last step of initialization; once it returns, later accesses and
        // ensureInitialized calls do not run any check again.
        uniffiCheckApiChecksums(this)
    }

    // Touching the object runs the checks in the init block.
    internal fun ensureInitialized() {
    }

    /**
     * There are eight constructor checksums, for engine, glrenderer and timeline. Like every
     * declaration here, they sit in alphabetical order by symbol name. The order has no effect on
     * binding, because JNA looks symbols up by name rather than by position.
     */
    external fun uniffi_mcut_ffi_checksum_constructor_engine_demo(
    ): Int
    /**
     * Engine has six constructor entries, more than any other object: demo, from_json,
     * from_json_with_history, from_server_json, new and video_check. Each has its own exported
     * symbol and its own checksum.
     */
    external fun uniffi_mcut_ffi_checksum_constructor_engine_from_json(
    ): Int
    external fun uniffi_mcut_ffi_checksum_constructor_engine_from_json_with_history(
    ): Int
    external fun uniffi_mcut_ffi_checksum_constructor_engine_from_server_json(
    ): Int
    external fun uniffi_mcut_ffi_checksum_constructor_engine_new(
    ): Int
    external fun uniffi_mcut_ffi_checksum_constructor_engine_video_check(
    ): Int
    external fun uniffi_mcut_ffi_checksum_constructor_glrenderer_new(
    ): Int
    external fun uniffi_mcut_ffi_checksum_constructor_timeline_new(
    ): Int
    /**
     * There are sixty-five free-function checksums, from adjustment_names through volume_range.
     * Each pairs with one native function by name, so renaming a function on the native side means
     * renaming its entry here as well.
     */
    external fun uniffi_mcut_ffi_checksum_func_adjustment_names(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_align_recorded_stream(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_animation_kinds(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_aspect_names(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_assistant_models(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_assistant_trim_messages(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_background_palette(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_blend_modes(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_captions_engine_plan(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_captions_plan(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_chroma_for_color(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_color_name_key(
    ): Int
    /**
     * This returns the checksum for the native core_version function, not a version number. The
     * contract version comes from the separate function at the end of this object.
     */
    external fun uniffi_mcut_ffi_checksum_func_core_version(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_default_mask(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_dock_tools(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_effect_names(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_export_estimate(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_export_frame_rates(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_export_resolutions(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_export_space(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_export_speeds_after(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_failure_key(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_filter_names(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_format_date(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_format_decimal(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_format_timecode(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_gesture_transform(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_mask_shapes(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_mix_recorded_audio(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_nearest_aspect(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_one_sided_adjustments(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_project_info(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_recording_bytes_to_finish(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_recording_date(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_recording_settings(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_recording_size(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_recording_video_bitrate(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_release_speech_models(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_same_color(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_search_tools(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_segment_words(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_slider_value(
    ): Int
    /**
     * The speech entries, from speech_audio to speech_sample_rate, are not the only speech-related
     * ones. Alphabetical order scatters release_speech_models, transcribe and transcribe_speech
     * elsewhere in this run, so a search by the speech prefix alone misses them.
     */
    external fun uniffi_mcut_ffi_checksum_func_speech_audio(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speech_engines(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speech_model_broken_files(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speech_model_ready(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speech_model_supports(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speech_models(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speech_pieces(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speech_sample_rate(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speed_curve_drawing(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speed_curve_shape(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speed_curves(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_speed_range(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_text_defaults(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_text_palette(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_text_preset_list(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_text_size_range(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_tool_manifest(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_transcribe(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_transcribe_speech(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_transition_kinds(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_voice_effects(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_voiceover_placement(
    ): Int
    external fun uniffi_mcut_ffi_checksum_func_volume_range(
    ): Int
    /**
     * There are 110 checksums for engine methods, the largest group, running from
     * add_caption_translation to undo_steps. Each engine method has its own entry, so a native
     * change to one method is matched against that method's entry alone.
     */
    external fun uniffi_mcut_ffi_checksum_method_engine_add_caption_translation(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_add_captions(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_add_effect(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_add_media(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_add_music(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_add_overlay(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_add_text_at(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_analysis_request(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_animation_max_seconds(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_animation_range(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_apply_local_reply(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_apply_look_to_all(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_apply_ops_json(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_apply_tool(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_apply_tool_to(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_apply_tool_to_clips(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_aspect(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_assistant_system_prompt(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_assistant_tools(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_audio_requests(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_background(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_beat_montage(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_begin_assistant_request(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_call_tool(
    ): Int
    /**
     * Undo-related entries are split up by the sorting as well. can_redo and can_undo sit here,
     * history and history_json further on, and redo, undo and undo_steps near the end of the
     * engine group.
     */
    external fun uniffi_mcut_ffi_checksum_method_engine_can_redo(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_can_undo(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_caption_lines(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_clear_beats(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_clip_chroma(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_clip_detail(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_clip_look(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_clip_mask(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_clip_motion(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_clip_sound(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_clip_speed_curve(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_clip_transform(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_clips(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_dock(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_duration_seconds(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_effect_detail(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_end_assistant_request(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_end_dragging(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_export_plan(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_fade_max_seconds(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_fade_range(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_fill_template(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_find_beats(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_frame_requests(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_freeze(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_gesture_mask(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_has_captions(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_history(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_history_json(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_info(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_is_reversed(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_layer_at(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_layer_frames(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_local_prompt(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_mask_outline(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_media_locations(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_mix_audio(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_multi_select_dock(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_normalize_volume(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_output_info(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_project_json(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_redo(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_remove_silences(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_rename(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_rename_copy(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_render_frame(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_render_preview(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_revision(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_scene_frame_times(
    ): Int
    /**
     * This run holds 24 engine setters, from set_adjustments to set_volume. Each has its own
     * symbol and checksum.
     */
    external fun uniffi_mcut_ffi_checksum_method_engine_set_adjustments(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_animation(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_aspect(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_background(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_blend(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_caption_style(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_chroma_key(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_ducking(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_effect(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_fade(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_filter(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_mask(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_noise_reduction(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_opacity(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_reverse(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_speed(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_speed_curve(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_text(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_text_style(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_transform(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_transition(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_transition_dragging(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_voice_effect(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_set_volume(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_split_at_scenes(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_summary(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_template_slots(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_text_detail(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_time_in_clip(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_toggle_keyframe(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_tool_refusal(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_transition_detail(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_transition_max_seconds(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_transition_range(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_transition_target(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_undo(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_engine_undo_steps(
    ): Int
    /**
     * glrenderer has a single checksummed method, render. Its entry falls between the engine and
     * timeline groups only because of alphabetical order.
     */
    external fun uniffi_mcut_ffi_checksum_method_glrenderer_render(
    ): Int
    /**
     * This is the only speechprogress entry. Unlike engine, glrenderer and timeline,
     * speechprogress has no constructor checksum above.
     */
    external fun uniffi_mcut_ffi_checksum_method_speechprogress_progress(
    ): Int
    /**
     * There are 43 timeline method checksums. The drag, long_press, pan and pinch gestures each
     * split into phase functions such as began, changed, moved, ended and cancelled. Every phase
     * is a separate native symbol with its own checksum.
     */
    external fun uniffi_mcut_ffi_checksum_method_timeline_accessibility_clips(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_cut_at(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_drag_began(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_drag_cancelled(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_drag_ended(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_drag_moved(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_drag_moved_xy(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_fitted_height(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_frame_done(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_is_animating(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_is_dragging_clip(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_is_multi_select(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_long_press_began(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_long_press_ended(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_long_press_moved(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_marked_clip_ids(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_pan_began(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_pan_cancelled(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_pan_changed(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_pan_ended(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_pan_moved(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_pinch_began(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_pinch_changed(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_pinch_ended(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_playhead_seconds(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_playhead_text(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_preferred_height(
    ): Int
    /**
     * render_into is the timeline's only rendering entry; engine has render_frame and
     * render_preview, and glrenderer has render.
     */
    external fun uniffi_mcut_ffi_checksum_method_timeline_render_into(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_select(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_select_adjacent(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_select_at_playhead(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_selected_clip_id(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_set_multi_select(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_set_playhead(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_set_viewport(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_stats(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_step_playhead(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_take_haptic(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_tap(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_tick(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_touch_down(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_trim_frame(
    ): Int
    external fun uniffi_mcut_ffi_checksum_method_timeline_zoom_ratio(
    ): Int
    /**
     * This is the one entry outside the checksum naming scheme: it has an ffi_ prefix instead of
     * uniffi_, so it sits after the sorted run. It reports the contract version that the init
     * block verifies.
     */
    external fun ffi_mcut_ffi_uniffi_contract_version(
    ): Int
    
}
