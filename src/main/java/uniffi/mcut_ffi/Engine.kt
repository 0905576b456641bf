package uniffi.mcut_ffi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * A retained native project engine. Every edit, reader, export and render call goes through the
 * native handle held here; it is built like [Timeline].
 */
public open class Engine: Disposable, AutoCloseable, EngineInterface
{

    // The owned native handle. 0 marks an object built with NoHandle.
    protected val handle: Long
    // This is null only for NoHandle objects.
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // Starts at 1 for the object's own reference; each callWithHandle adds one for its call, and
    // the native engine is freed when the count reaches 0.
    private val callCounter: AtomicLong = AtomicLong(1)

    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * Creates an object without a native handle. Any call that needs the
     * handle fails.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        this.handle = 0L
        this.cleanable = null
    }

    /**
     * Create an empty project named `name` with aspect `aspect`.
     */
    constructor(`name`: kotlin.String, `aspect`: kotlin.String) :
        this(UniffiWithHandle,
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_constructor_engine_new(
        FfiConverterString.lower(`name`),
        FfiConverterString.lower(`aspect`),status)
}
    )

    public val uniffiIsDestroyed: Boolean
        get() = this.wasDestroyed.get()

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Every method goes through here; the lambda gets a fresh clone of the handle.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        do {
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        try {
            return block(this.uniffiCloneHandle())
        } finally {
            if (this.callCounter.decrementAndGet() == 0L) {
                cleanable?.clean()
            }
        }
    }

    // Frees the native engine for the given handle; a zero handle is a no-op.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        override fun run() {
            if (handle == 0L) {
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_mcut_ffi_fn_free_engine(handle, status)
            }
        }
    }

    public fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
    return uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_clone_engine(handle, status)
}
    }

    override fun `addCaptionTranslation`(`texts`: List<String>, `bilingual`: Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_add_caption_translation(it,
        FfiConverterSequenceString.lower(`texts`),
        FfiConverterBoolean.lower(`bilingual`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `addCaptions`(`words`: List<WordRecord>, `preset`: String): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_add_captions(it,
        FfiConverterSequenceTypeWordRecord.lower(`words`),
        FfiConverterString.lower(`preset`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `addEffect`(`effect`: String, `playheadSeconds`: kotlin.Double): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_add_effect(it,
        FfiConverterString.lower(`effect`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    @Throws(CoreException::class)override fun `addMedia`(`items`: List<NewMedia>): List<String> =
    callWithHandle {
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_add_media(it,
        FfiConverterSequenceTypeNewMedia.lower(`items`),status)
}
    }.let {
        FfiConverterSequenceString.lift(it)
    }

    override fun `addMusic`(`item`: NewMedia, `atSeconds`: kotlin.Double): String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_add_music(it,
        FfiConverterTypeNewMedia.lower(`item`),
        FfiConverterDouble.lower(`atSeconds`),status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `addOverlay`(`item`: NewMedia, `atSeconds`: kotlin.Double): String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_add_overlay(it,
        FfiConverterTypeNewMedia.lower(`item`),
        FfiConverterDouble.lower(`atSeconds`),status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `addTextAt`(`text`: String, `atSeconds`: kotlin.Double): String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_add_text_at(it,
        FfiConverterString.lower(`text`),
        FfiConverterDouble.lower(`atSeconds`),status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `analysisRequest`(`clipId`: kotlin.String): AudioRequest? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_analysis_request(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterOptionalTypeAudioRequest.lift(it)
    }

    override fun `animationMaxSeconds`(`clipId`: kotlin.String, `which`: kotlin.String): kotlin.Double =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_animation_max_seconds(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterString.lower(`which`),status)
}
    }.let {
        FfiConverterDouble.lift(it)
    }

    override fun `animationRange`(`clipId`: kotlin.String, `which`: kotlin.String): SliderRange =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_animation_range(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterString.lower(`which`),status)
}
    }.let {
        FfiConverterTypeSliderRange.lift(it)
    }

    @Throws(CoreException::class)override fun `applyLocalReply`(`answer`: kotlin.String): LocalReply =
    callWithHandle {
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_apply_local_reply(it,
        FfiConverterString.lower(`answer`),status)
}
    }.let {
        FfiConverterTypeLocalReply.lift(it)
    }

    override fun `applyLookToAll`(`clipId`: kotlin.String): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_apply_look_to_all(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    @Throws(CoreException::class)override fun `applyOpsJson`(`label`: kotlin.String, `opsJson`: kotlin.String, `expectedRevision`: kotlin.ULong?): EditResult =
    callWithHandle {
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_apply_ops_json(it,
        FfiConverterString.lower(`label`),
        FfiConverterString.lower(`opsJson`),
        FfiConverterOptionalULong.lower(`expectedRevision`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    @Throws(CoreException::class)override fun `applyTool`(`toolId`: kotlin.String, `playheadSeconds`: kotlin.Double): EditResult =
    callWithHandle {
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_apply_tool(it,
        FfiConverterString.lower(`toolId`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    @Throws(CoreException::class)override fun `applyToolTo`(`toolId`: kotlin.String, `clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): EditResult =
    callWithHandle {
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_apply_tool_to(it,
        FfiConverterString.lower(`toolId`),
        FfiConverterString.lower(`clipId`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    @Throws(CoreException::class)override fun `applyToolToClips`(`toolId`: kotlin.String, `clipIds`: List<kotlin.String>): EditResult =
    callWithHandle {
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_apply_tool_to_clips(it,
        FfiConverterString.lower(`toolId`),
        FfiConverterSequenceString.lower(`clipIds`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `aspect`(): kotlin.String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_aspect(it,status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `assistantSystemPrompt`(): kotlin.String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_assistant_system_prompt(it,status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `assistantTools`(): kotlin.String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_assistant_tools(it,status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `audioRequests`(`startFrame`: kotlin.ULong, `frames`: kotlin.UInt): List<AudioRequest> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_audio_requests(it,
        FfiConverterULong.lower(`startFrame`),
        FfiConverterUInt.lower(`frames`),status)
}
    }.let {
        FfiConverterSequenceTypeAudioRequest.lift(it)
    }

    override fun `background`(): BackgroundRecord =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_background(it,status)
}
    }.let {
        FfiConverterTypeBackgroundRecord.lift(it)
    }

    override fun `beatMontage`(`musicClipId`: kotlin.String): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_beat_montage(it,
        FfiConverterString.lower(`musicClipId`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `beginAssistantRequest`() =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_begin_assistant_request(it,status)
}
    }

    override fun `callTool`(`name`: kotlin.String, `argumentsJson`: kotlin.String): ToolCallResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_call_tool(it,
        FfiConverterString.lower(`name`),
        FfiConverterString.lower(`argumentsJson`),status)
}
    }.let {
        FfiConverterTypeToolCallResult.lift(it)
    }

    override fun `canRedo`(): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_can_redo(it,status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    override fun `canUndo`(): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_can_undo(it,status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    override fun `captionLines`(): List<CaptionLine> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_caption_lines(it,status)
}
    }.let {
        FfiConverterSequenceTypeCaptionLine.lift(it)
    }

    override fun `clearBeats`(`clipId`: kotlin.String): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_clear_beats(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `clipChroma`(`clipId`: kotlin.String): ChromaRecord? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_clip_chroma(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterOptionalTypeChromaRecord.lift(it)
    }

    override fun `clipDetail`(`clipId`: kotlin.String): ClipDetail? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_clip_detail(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterOptionalTypeClipDetail.lift(it)
    }

    override fun `clipLook`(`clipId`: kotlin.String): LookRecord? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_clip_look(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterOptionalTypeLookRecord.lift(it)
    }

    override fun `clipMask`(`clipId`: kotlin.String): MaskRecord? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_clip_mask(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterOptionalTypeMaskRecord.lift(it)
    }

    override fun `clipMotion`(`clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): MotionRecord? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_clip_motion(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }.let {
        FfiConverterOptionalTypeMotionRecord.lift(it)
    }

    override fun `clipSound`(`clipId`: kotlin.String): SoundRecord? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_clip_sound(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterOptionalTypeSoundRecord.lift(it)
    }

    override fun `clipSpeedCurve`(`clipId`: kotlin.String): List<SpeedPointRecord>? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_clip_speed_curve(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterOptionalSequenceTypeSpeedPointRecord.lift(it)
    }

    override fun `clipTransform`(`clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): TransformRecord? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_clip_transform(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }.let {
        FfiConverterOptionalTypeTransformRecord.lift(it)
    }

    override fun `clips`(): List<ClipInfo> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_clips(it,status)
}
    }.let {
        FfiConverterSequenceTypeClipInfo.lift(it)
    }

    override fun `dock`(`selected`: kotlin.String, `playheadSeconds`: kotlin.Double, `favorites`: List<kotlin.String>): List<DockTool> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_dock(it,
        FfiConverterString.lower(`selected`),
        FfiConverterDouble.lower(`playheadSeconds`),
        FfiConverterSequenceString.lower(`favorites`),status)
}
    }.let {
        FfiConverterSequenceTypeDockTool.lift(it)
    }

    override fun `durationSeconds`(): kotlin.Double =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_duration_seconds(it,status)
}
    }.let {
        FfiConverterDouble.lift(it)
    }

    override fun `effectDetail`(`clipId`: kotlin.String): EffectRecord? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_effect_detail(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterOptionalTypeEffectRecord.lift(it)
    }

    override fun `endAssistantRequest`() =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_end_assistant_request(it,status)
}
    }

    override fun `endDragging`() =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_end_dragging(it,status)
}
    }

    override fun `exportPlan`(`resolution`: kotlin.String, `fps`: kotlin.UInt): ExportPlan =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_export_plan(it,
        FfiConverterString.lower(`resolution`),
        FfiConverterUInt.lower(`fps`),status)
}
    }.let {
        FfiConverterTypeExportPlan.lift(it)
    }

    override fun `fadeMaxSeconds`(`clipId`: kotlin.String): kotlin.Double =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_fade_max_seconds(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterDouble.lift(it)
    }

    override fun `fadeRange`(`clipId`: kotlin.String): SliderRange =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_fade_range(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterTypeSliderRange.lift(it)
    }

    @Throws(CoreException::class)override fun `fillTemplate`(`media`: List<NewMedia>): EditResult =
    callWithHandle {
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_fill_template(it,
        FfiConverterSequenceTypeNewMedia.lower(`media`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `findBeats`(`clipId`: kotlin.String, `audio`: DecodedAudio): UInt =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_find_beats(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterTypeDecodedAudio.lower(`audio`),status)
}
    }.let {
        FfiConverterUInt.lift(it)
    }

    override fun `frameRequests`(`seconds`: kotlin.Double): List<SourceFrameRequest> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_frame_requests(it,
        FfiConverterDouble.lower(`seconds`),status)
}
    }.let {
        FfiConverterSequenceTypeSourceFrameRequest.lift(it)
    }

    override fun `freeze`(`clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_freeze(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `gestureMask`(`clipId`: kotlin.String, `start`: MaskRecord, `playheadSeconds`: kotlin.Double, `viewWidth`: kotlin.Float, `viewHeight`: kotlin.Float, `dx`: kotlin.Float, `dy`: kotlin.Float, `scale`: kotlin.Float, `degrees`: kotlin.Float): MaskRecord =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_gesture_mask(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterTypeMaskRecord.lower(`start`),
        FfiConverterDouble.lower(`playheadSeconds`),
        FfiConverterFloat.lower(`viewWidth`),
        FfiConverterFloat.lower(`viewHeight`),
        FfiConverterFloat.lower(`dx`),
        FfiConverterFloat.lower(`dy`),
        FfiConverterFloat.lower(`scale`),
        FfiConverterFloat.lower(`degrees`),status)
}
    }.let {
        FfiConverterTypeMaskRecord.lift(it)
    }

    override fun `hasCaptions`(): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_has_captions(it,status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    override fun `history`(): List<HistoryItem> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_history(it,status)
}
    }.let {
        FfiConverterSequenceTypeHistoryItem.lift(it)
    }

    override fun `historyJson`(): kotlin.String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_history_json(it,status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `info`(): ProjectInfo =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_info(it,status)
}
    }.let {
        FfiConverterTypeProjectInfo.lift(it)
    }

    override fun `isReversed`(`clipId`: kotlin.String): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_is_reversed(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    override fun `layerAt`(`seconds`: kotlin.Double, `x`: kotlin.Float, `y`: kotlin.Float, `viewWidth`: kotlin.Float, `viewHeight`: kotlin.Float): kotlin.String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_layer_at(it,
        FfiConverterDouble.lower(`seconds`),
        FfiConverterFloat.lower(`x`),
        FfiConverterFloat.lower(`y`),
        FfiConverterFloat.lower(`viewWidth`),
        FfiConverterFloat.lower(`viewHeight`),status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `layerFrames`(`seconds`: kotlin.Double, `viewWidth`: kotlin.Float, `viewHeight`: kotlin.Float): List<LayerFrameRecord> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_layer_frames(it,
        FfiConverterDouble.lower(`seconds`),
        FfiConverterFloat.lower(`viewWidth`),
        FfiConverterFloat.lower(`viewHeight`),status)
}
    }.let {
        FfiConverterSequenceTypeLayerFrameRecord.lift(it)
    }

    override fun `localPrompt`(`request`: kotlin.String, `language`: kotlin.String): kotlin.String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_local_prompt(it,
        FfiConverterString.lower(`request`),
        FfiConverterString.lower(`language`),status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `maskOutline`(`clipId`: kotlin.String, `seconds`: kotlin.Double, `viewWidth`: kotlin.Float, `viewHeight`: kotlin.Float): List<kotlin.Float> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_mask_outline(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterDouble.lower(`seconds`),
        FfiConverterFloat.lower(`viewWidth`),
        FfiConverterFloat.lower(`viewHeight`),status)
}
    }.let {
        FfiConverterSequenceFloat.lift(it)
    }

    override fun `mediaLocations`(): List<MediaLocation> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_media_locations(it,status)
}
    }.let {
        FfiConverterSequenceTypeMediaLocation.lift(it)
    }

    override fun `mixAudio`(`startFrame`: kotlin.ULong, `frames`: kotlin.UInt, `sources`: List<DecodedAudio>): ByteArray =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_mix_audio(it,
        FfiConverterULong.lower(`startFrame`),
        FfiConverterUInt.lower(`frames`),
        FfiConverterSequenceTypeDecodedAudio.lower(`sources`),status)
}
    }.let {
        FfiConverterByteArray.lift(it)
    }

    override fun `multiSelectDock`(`marked`: List<kotlin.String>): List<DockTool> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_multi_select_dock(it,
        FfiConverterSequenceString.lower(`marked`),status)
}
    }.let {
        FfiConverterSequenceTypeDockTool.lift(it)
    }

    override fun `normalizeVolume`(`clipId`: kotlin.String, `audio`: DecodedAudio): kotlin.Float =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_normalize_volume(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterTypeDecodedAudio.lower(`audio`),status)
}
    }.let {
        FfiConverterFloat.lift(it)
    }

    override fun `outputInfo`(): OutputInfo =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_output_info(it,status)
}
    }.let {
        FfiConverterTypeOutputInfo.lift(it)
    }

    override fun `projectJson`(): kotlin.String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_project_json(it,status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `redo`(): kotlin.ULong =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_redo(it,status)
}
    }.let {
        FfiConverterULong.lift(it)
    }

    override fun `removeSilences`(`clipId`: kotlin.String, `audio`: DecodedAudio, `minSeconds`: kotlin.Double): PausesRemoved =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_remove_silences(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterTypeDecodedAudio.lower(`audio`),
        FfiConverterDouble.lower(`minSeconds`),status)
}
    }.let {
        FfiConverterTypePausesRemoved.lift(it)
    }

    override fun `rename`(`name`: kotlin.String) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_rename(it,
        FfiConverterString.lower(`name`),status)
}
    }

    override fun `renameCopy`(`name`: kotlin.String): kotlin.ULong =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_rename_copy(it,
        FfiConverterString.lower(`name`),status)
}
    }.let {
        FfiConverterULong.lift(it)
    }

    @Throws(CoreException::class)override fun `renderFrame`(`seconds`: kotlin.Double, `frames`: List<DecodedFrame>, `format`: FrameFormat): ByteArray =
    callWithHandle {
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_render_frame(it,
        FfiConverterDouble.lower(`seconds`),
        FfiConverterSequenceTypeDecodedFrame.lower(`frames`),
        FfiConverterTypeFrameFormat.lower(`format`),status)
}
    }.let {
        FfiConverterByteArray.lift(it)
    }

    @Throws(CoreException::class)override fun `renderPreview`(`seconds`: kotlin.Double, `frames`: List<DecodedFrame>, `width`: kotlin.UInt, `height`: kotlin.UInt, `format`: FrameFormat): ByteArray =
    callWithHandle {
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_render_preview(it,
        FfiConverterDouble.lower(`seconds`),
        FfiConverterSequenceTypeDecodedFrame.lower(`frames`),
        FfiConverterUInt.lower(`width`),
        FfiConverterUInt.lower(`height`),
        FfiConverterTypeFrameFormat.lower(`format`),status)
}
    }.let {
        FfiConverterByteArray.lift(it)
    }

    override fun `revision`(): kotlin.ULong =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_revision(it,status)
}
    }.let {
        FfiConverterULong.lift(it)
    }

    override fun `sceneFrameTimes`(`clipId`: kotlin.String): List<kotlin.Double> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_scene_frame_times(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterSequenceDouble.lift(it)
    }

    override fun `setAdjustments`(`clipId`: kotlin.String, `adjust`: AdjustRecord, `dragging`: kotlin.Boolean) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_adjustments(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterTypeAdjustRecord.lower(`adjust`),
        FfiConverterBoolean.lower(`dragging`),status)
}
    }

    override fun `setAnimation`(`clipId`: kotlin.String, `which`: kotlin.String, `kind`: kotlin.String, `seconds`: kotlin.Double, `dragging`: kotlin.Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_animation(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterString.lower(`which`),
        FfiConverterString.lower(`kind`),
        FfiConverterDouble.lower(`seconds`),
        FfiConverterBoolean.lower(`dragging`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setAspect`(`aspect`: kotlin.String) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_aspect(it,
        FfiConverterString.lower(`aspect`),status)
}
    }

    override fun `setBackground`(`color`: kotlin.String?) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_background(it,
        FfiConverterOptionalString.lower(`color`),status)
}
    }

    override fun `setBlend`(`clipId`: kotlin.String, `mode`: kotlin.String): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_blend(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterString.lower(`mode`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setCaptionStyle`(`styleRecord`: TextStyleRecord, `dragging`: kotlin.Boolean) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_caption_style(it,
        FfiConverterTypeTextStyleRecord.lower(`styleRecord`),
        FfiConverterBoolean.lower(`dragging`),status)
}
    }

    override fun `setChromaKey`(`clipId`: kotlin.String, `chroma`: ChromaRecord, `dragging`: kotlin.Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_chroma_key(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterTypeChromaRecord.lower(`chroma`),
        FfiConverterBoolean.lower(`dragging`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setDucking`(`clipId`: kotlin.String, `duck`: kotlin.Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_ducking(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterBoolean.lower(`duck`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setEffect`(`clipId`: kotlin.String, `effect`: kotlin.String, `intensity`: kotlin.Float, `coalesce`: kotlin.Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_effect(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterString.lower(`effect`),
        FfiConverterFloat.lower(`intensity`),
        FfiConverterBoolean.lower(`coalesce`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setFade`(`clipId`: kotlin.String, `fadeInSeconds`: kotlin.Double, `fadeOutSeconds`: kotlin.Double, `dragging`: kotlin.Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_fade(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterDouble.lower(`fadeInSeconds`),
        FfiConverterDouble.lower(`fadeOutSeconds`),
        FfiConverterBoolean.lower(`dragging`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setFilter`(`clip`: kotlin.String, `filter`: kotlin.String?, `intensity`: kotlin.Float, `live`: kotlin.Boolean) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_filter(it,
        FfiConverterString.lower(`clip`),
        FfiConverterOptionalString.lower(`filter`),
        FfiConverterFloat.lower(`intensity`),
        FfiConverterBoolean.lower(`live`),status)
}
    }

    override fun `setMask`(`clipId`: kotlin.String, `maskRecord`: MaskRecord?, `dragging`: kotlin.Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_mask(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterOptionalTypeMaskRecord.lower(`maskRecord`),
        FfiConverterBoolean.lower(`dragging`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setNoiseReduction`(`clipId`: kotlin.String, `denoise`: kotlin.Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_noise_reduction(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterBoolean.lower(`denoise`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setOpacity`(`clipId`: kotlin.String, `opacity`: kotlin.Float, `dragging`: kotlin.Boolean, `playheadSeconds`: kotlin.Double): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_opacity(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterFloat.lower(`opacity`),
        FfiConverterBoolean.lower(`dragging`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setReverse`(`clipId`: kotlin.String, `reversed`: kotlin.Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_reverse(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterBoolean.lower(`reversed`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setSpeed`(`clipId`: kotlin.String, `speed`: kotlin.Double, `dragging`: kotlin.Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_speed(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterDouble.lower(`speed`),
        FfiConverterBoolean.lower(`dragging`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setSpeedCurve`(`clipId`: kotlin.String, `preset`: kotlin.String?): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_speed_curve(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterOptionalString.lower(`preset`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setText`(`clipId`: kotlin.String, `text`: kotlin.String) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_text(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterString.lower(`text`),status)
}
    }

    override fun `setTextStyle`(`clipId`: kotlin.String, `styleRecord`: TextStyleRecord, `dragging`: kotlin.Boolean) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_text_style(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterTypeTextStyleRecord.lower(`styleRecord`),
        FfiConverterBoolean.lower(`dragging`),status)
}
    }

    override fun `setTransform`(`clipId`: kotlin.String, `transform`: TransformRecord, `dragging`: kotlin.Boolean, `playheadSeconds`: kotlin.Double) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_transform(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterTypeTransformRecord.lower(`transform`),
        FfiConverterBoolean.lower(`dragging`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }

    override fun `setTransition`(`clipId`: kotlin.String, `kind`: kotlin.String, `durationSeconds`: kotlin.Double) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_transition(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterString.lower(`kind`),
        FfiConverterDouble.lower(`durationSeconds`),status)
}
    }

    override fun `setTransitionDragging`(`clipId`: kotlin.String, `kind`: kotlin.String, `durationSeconds`: kotlin.Double, `dragging`: kotlin.Boolean) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_transition_dragging(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterString.lower(`kind`),
        FfiConverterDouble.lower(`durationSeconds`),
        FfiConverterBoolean.lower(`dragging`),status)
}
    }

    override fun `setVoiceEffect`(`clipId`: kotlin.String, `effect`: kotlin.String): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_voice_effect(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterString.lower(`effect`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `setVolume`(`clipId`: kotlin.String, `volume`: kotlin.Float, `dragging`: kotlin.Boolean): EditResult =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_set_volume(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterFloat.lower(`volume`),
        FfiConverterBoolean.lower(`dragging`),status)
}
    }.let {
        FfiConverterTypeEditResult.lift(it)
    }

    override fun `splitAtScenes`(`clipId`: kotlin.String, `frames`: List<SceneFrame>): UInt =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_split_at_scenes(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterSequenceTypeSceneFrame.lower(`frames`),status)
}
    }.let {
        FfiConverterUInt.lift(it)
    }

    override fun `summary`(): kotlin.String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_summary(it,status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `templateSlots`(): List<TemplateSlot> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_template_slots(it,status)
}
    }.let {
        FfiConverterSequenceTypeTemplateSlot.lift(it)
    }

    override fun `textDetail`(`clipId`: kotlin.String): TextDetail? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_text_detail(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterOptionalTypeTextDetail.lift(it)
    }

    override fun `timeInClip`(`clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): kotlin.Double =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_time_in_clip(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }.let {
        FfiConverterDouble.lift(it)
    }

    override fun `toggleKeyframe`(`clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_toggle_keyframe(it,
        FfiConverterString.lower(`clipId`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    override fun `toolRefusal`(`toolId`: kotlin.String, `clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): kotlin.String? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_tool_refusal(it,
        FfiConverterString.lower(`toolId`),
        FfiConverterString.lower(`clipId`),
        FfiConverterDouble.lower(`playheadSeconds`),status)
}
    }.let {
        FfiConverterOptionalString.lift(it)
    }

    override fun `transitionDetail`(`clipId`: kotlin.String): TransitionRecord? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_transition_detail(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterOptionalTypeTransitionRecord.lift(it)
    }

    override fun `transitionMaxSeconds`(`clipId`: kotlin.String): kotlin.Double =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_transition_max_seconds(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterDouble.lift(it)
    }

    override fun `transitionRange`(`clipId`: kotlin.String): SliderRange =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_transition_range(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterTypeSliderRange.lift(it)
    }

    override fun `transitionTarget`(`clipId`: kotlin.String): kotlin.String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_transition_target(it,
        FfiConverterString.lower(`clipId`),status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    override fun `undo`(): kotlin.ULong =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_undo(it,status)
}
    }.let {
        FfiConverterULong.lift(it)
    }

    override fun `undoSteps`(`steps`: kotlin.UInt): kotlin.ULong =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_engine_undo_steps(it,
        FfiConverterUInt.lower(`steps`),status)
}
    }.let {
        FfiConverterULong.lift(it)
    }


    companion object {
        /**
         * A short demo project titled `title`.
         */
        fun `demo`(`title`: kotlin.String): Engine {
            return FfiConverterTypeEngine.lift(
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_constructor_engine_demo(
        FfiConverterString.lower(`title`),status)
}
    )
        }

        /**
         * Open a project from the JSON that projectJson() wrote.
         */
        @Throws(CoreException::class)
        fun `fromJson`(`json`: kotlin.String): Engine {
            return FfiConverterTypeEngine.lift(
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_constructor_engine_from_json(
        FfiConverterString.lower(`json`),status)
}
    )
        }

        /**
         * Open a project together with the undo history that historyJson() wrote.
         */
        @Throws(CoreException::class)
        fun `fromJsonWithHistory`(`json`: kotlin.String, `historyJson`: kotlin.String): Engine {
            return FfiConverterTypeEngine.lift(
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_constructor_engine_from_json_with_history(
        FfiConverterString.lower(`json`),
        FfiConverterString.lower(`historyJson`),status)
}
    )
        }

        /**
         * Open a project from the server's project document.
         */
        @Throws(CoreException::class)
        fun `fromServerJson`(`json`: kotlin.String): Engine {
            return FfiConverterTypeEngine.lift(
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_constructor_engine_from_server_json(
        FfiConverterString.lower(`json`),status)
}
    )
        }

        /**
         * The video-check project built from the probed `clips`.
         */
        fun `videoCheck`(`clips`: List<CheckClip>, `title`: kotlin.String): Engine {
            return FfiConverterTypeEngine.lift(
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_constructor_engine_video_check(
        FfiConverterSequenceTypeCheckClip.lower(`clips`),
        FfiConverterString.lower(`title`),status)
}
    )
        }
    }
}
