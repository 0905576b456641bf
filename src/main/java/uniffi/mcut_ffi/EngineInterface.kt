/*
 * Declares the full set of calls a host makes into a video-editing engine: adding media and
 * captions, editing clips, querying clip state, undo and redo, assistant tool calls, audio mixing,
 * frame rendering and export planning. Most edits return an EditResult, and per-clip queries
 * return a nullable record keyed by a clipId string. Audio and video work in two steps:
 * audioRequests and frameRequests return lists of requests, and the host passes DecodedAudio or
 * DecodedFrame lists to mixAudio, renderFrame or renderPreview, which return raw bytes.
 * Slider-driven setters take a dragging flag, and endDragging takes no arguments.
 */
package uniffi.mcut_ffi

/**
 * Every member is abstract, so a test fake or alternative engine can be supplied by implementing
 * this interface alone.
 */
interface EngineInterface {
    
    fun `addCaptionTranslation`(`texts`: List<String>, `bilingual`: Boolean): EditResult
    
    fun `addCaptions`(`words`: List<WordRecord>, `preset`: String): EditResult
    
    fun `addEffect`(`effect`: String, `playheadSeconds`: kotlin.Double): EditResult
    
    /**
     * Unlike the edits above, addMedia returns a plain list of strings rather than an EditResult;
     * addMusic, addOverlay and addTextAt also return a string, and each of them takes a single
     * item and a time in seconds.
     */
    fun `addMedia`(`items`: List<NewMedia>): List<String>
    
    fun `addMusic`(`item`: NewMedia, `atSeconds`: kotlin.Double): String
    
    fun `addOverlay`(`item`: NewMedia, `atSeconds`: kotlin.Double): String
    
    fun `addTextAt`(`text`: String, `atSeconds`: kotlin.Double): String
    
    /**
     * Returns null rather than throwing when there is no request for the clip, so callers must
     * handle the null case.
     */
    fun `analysisRequest`(`clipId`: kotlin.String): AudioRequest?
    
    fun `animationMaxSeconds`(`clipId`: kotlin.String, `which`: kotlin.String): kotlin.Double
    
    /**
     * Range queries come in pairs with a matching max-seconds query for animations, fades and
     * transitions; animations are further selected by the `which` string.
     */
    fun `animationRange`(`clipId`: kotlin.String, `which`: kotlin.String): SliderRange
    
    fun `applyLocalReply`(`answer`: kotlin.String): LocalReply
    
    fun `applyLookToAll`(`clipId`: kotlin.String): EditResult
    
    /**
     * expectedRevision is an optional unsigned 64-bit value, the same type that revision(), undo(),
     * redo() and renameCopy() return.
     */
    fun `applyOpsJson`(`label`: kotlin.String, `opsJson`: kotlin.String, `expectedRevision`: kotlin.ULong?): EditResult
    
    /**
     * Three variants of the same tool action: one keyed only by the playhead, one by a single clip
     * plus the playhead, and one for a list of clips with no playhead; toolRefusal takes the same
     * toolId, clipId and playhead triple as applyToolTo.
     */
    fun `applyTool`(`toolId`: kotlin.String, `playheadSeconds`: kotlin.Double): EditResult
    
    fun `applyToolTo`(`toolId`: kotlin.String, `clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): EditResult
    
    fun `applyToolToClips`(`toolId`: kotlin.String, `clipIds`: List<kotlin.String>): EditResult
    
    fun `aspect`(): kotlin.String
    
    fun `assistantSystemPrompt`(): kotlin.String
    
    fun `assistantTools`(): kotlin.String
    
    /**
     * startFrame is ULong and frames is UInt. mixAudio takes the same pair, so one window can be
     * passed to both.
     */
    fun `audioRequests`(`startFrame`: kotlin.ULong, `frames`: kotlin.UInt): List<AudioRequest>
    
    fun `background`(): BackgroundRecord
    
    fun `beatMontage`(`musicClipId`: kotlin.String): EditResult
    
    /**
     * Takes and returns nothing, so any effect is on state inside the implementation;
     * endAssistantRequest has the same shape.
     */
    fun `beginAssistantRequest`()
    
    fun `callTool`(`name`: kotlin.String, `argumentsJson`: kotlin.String): ToolCallResult
    
    /**
     * canRedo and canUndo are plain Boolean queries, so a UI can enable its buttons without
     * calling undo or redo.
     */
    fun `canRedo`(): kotlin.Boolean
    
    fun `canUndo`(): kotlin.Boolean
    
    fun `captionLines`(): List<CaptionLine>
    
    fun `clearBeats`(`clipId`: kotlin.String): EditResult
    
    fun `clipChroma`(`clipId`: kotlin.String): ChromaRecord?
    
    fun `clipDetail`(`clipId`: kotlin.String): ClipDetail?
    
    fun `clipLook`(`clipId`: kotlin.String): LookRecord?
    
    fun `clipMask`(`clipId`: kotlin.String): MaskRecord?
    
    fun `clipMotion`(`clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): MotionRecord?
    
    fun `clipSound`(`clipId`: kotlin.String): SoundRecord?
    
    fun `clipSpeedCurve`(`clipId`: kotlin.String): List<SpeedPointRecord>?
    
    fun `clipTransform`(`clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): TransformRecord?
    
    fun `clips`(): List<ClipInfo>
    
    /**
     * Returns the same DockTool list type as multiSelectDock; dock works from one selected id, the
     * playhead and a favorites list, while multiSelectDock takes only the marked ids.
     */
    fun `dock`(`selected`: kotlin.String, `playheadSeconds`: kotlin.Double, `favorites`: List<kotlin.String>): List<DockTool>
    
    fun `durationSeconds`(): kotlin.Double
    
    fun `effectDetail`(`clipId`: kotlin.String): EffectRecord?
    
    fun `endAssistantRequest`()
    
    /**
     * Many setters below take a `dragging` Boolean, while endDragging has no parameters, so it
     * names no clip or property.
     */
    fun `endDragging`()
    
    /**
     * fps is passed as UInt and comes back, with width, height, frameCount and the bitrates,
     * inside the returned ExportPlan.
     */
    fun `exportPlan`(`resolution`: kotlin.String, `fps`: kotlin.UInt): ExportPlan
    
    fun `fadeMaxSeconds`(`clipId`: kotlin.String): kotlin.Double
    
    fun `fadeRange`(`clipId`: kotlin.String): SliderRange
    
    fun `fillTemplate`(`media`: List<NewMedia>): EditResult
    
    /**
     * Takes already-decoded audio and returns a UInt, so decoding happens on the host side before
     * the call; normalizeVolume and removeSilences take DecodedAudio the same way.
     */
    fun `findBeats`(`clipId`: kotlin.String, `audio`: DecodedAudio): UInt
    
    fun `frameRequests`(`seconds`: kotlin.Double): List<SourceFrameRequest>
    
    fun `freeze`(`clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): EditResult
    
    /**
     * Takes a starting MaskRecord plus gesture deltas (dx, dy, scale, degrees) and the view size,
     * and returns a MaskRecord, which matches the type setMask accepts.
     */
    fun `gestureMask`(`clipId`: kotlin.String, `start`: MaskRecord, `playheadSeconds`: kotlin.Double, `viewWidth`: kotlin.Float, `viewHeight`: kotlin.Float, `dx`: kotlin.Float, `dy`: kotlin.Float, `scale`: kotlin.Float, `degrees`: kotlin.Float): MaskRecord
    
    fun `hasCaptions`(): kotlin.Boolean
    
    fun `history`(): List<HistoryItem>
    
    fun `historyJson`(): kotlin.String
    
    fun `info`(): ProjectInfo
    
    fun `isReversed`(`clipId`: kotlin.String): kotlin.Boolean
    
    fun `layerAt`(`seconds`: kotlin.Double, `x`: kotlin.Float, `y`: kotlin.Float, `viewWidth`: kotlin.Float, `viewHeight`: kotlin.Float): kotlin.String
    
    fun `layerFrames`(`seconds`: kotlin.Double, `viewWidth`: kotlin.Float, `viewHeight`: kotlin.Float): List<LayerFrameRecord>
    
    fun `localPrompt`(`request`: kotlin.String, `language`: kotlin.String): kotlin.String
    
    fun `maskOutline`(`clipId`: kotlin.String, `seconds`: kotlin.Double, `viewWidth`: kotlin.Float, `viewHeight`: kotlin.Float): List<kotlin.Float>
    
    fun `mediaLocations`(): List<MediaLocation>
    
    /**
     * Uses the same startFrame/frames window types as audioRequests and returns the mixed result
     * as a ByteArray.
     */
    fun `mixAudio`(`startFrame`: kotlin.ULong, `frames`: kotlin.UInt, `sources`: List<DecodedAudio>): ByteArray
    
    fun `multiSelectDock`(`marked`: List<kotlin.String>): List<DockTool>
    
    fun `normalizeVolume`(`clipId`: kotlin.String, `audio`: DecodedAudio): kotlin.Float
    
    fun `outputInfo`(): OutputInfo
    
    fun `projectJson`(): kotlin.String
    
    fun `redo`(): kotlin.ULong
    
    fun `removeSilences`(`clipId`: kotlin.String, `audio`: DecodedAudio, `minSeconds`: kotlin.Double): PausesRemoved
    
    fun `rename`(`name`: kotlin.String)
    
    fun `renameCopy`(`name`: kotlin.String): kotlin.ULong
    
    /**
     * Unlike renderPreview, it takes no width or height, so the output size is decided inside the
     * implementation.
     */
    fun `renderFrame`(`seconds`: kotlin.Double, `frames`: List<DecodedFrame>, `format`: FrameFormat): ByteArray
    
    fun `renderPreview`(`seconds`: kotlin.Double, `frames`: List<DecodedFrame>, `width`: kotlin.UInt, `height`: kotlin.UInt, `format`: FrameFormat): ByteArray
    
    fun `revision`(): kotlin.ULong
    
    fun `sceneFrameTimes`(`clipId`: kotlin.String): List<kotlin.Double>
    
    /**
     * setAdjustments and several other setters return Unit, while setters such as setFade or
     * setVolume return an EditResult, so only the latter give the caller a result to inspect.
     */
    fun `setAdjustments`(`clipId`: kotlin.String, `adjust`: AdjustRecord, `dragging`: kotlin.Boolean)
    
    fun `setAnimation`(`clipId`: kotlin.String, `which`: kotlin.String, `kind`: kotlin.String, `seconds`: kotlin.Double, `dragging`: kotlin.Boolean): EditResult
    
    fun `setAspect`(`aspect`: kotlin.String)
    
    fun `setBackground`(`color`: kotlin.String?)
    
    fun `setBlend`(`clipId`: kotlin.String, `mode`: kotlin.String): EditResult
    
    fun `setCaptionStyle`(`styleRecord`: TextStyleRecord, `dragging`: kotlin.Boolean)
    
    fun `setChromaKey`(`clipId`: kotlin.String, `chroma`: ChromaRecord, `dragging`: kotlin.Boolean): EditResult
    
    fun `setDucking`(`clipId`: kotlin.String, `duck`: kotlin.Boolean): EditResult
    
    fun `setEffect`(`clipId`: kotlin.String, `effect`: kotlin.String, `intensity`: kotlin.Float, `coalesce`: kotlin.Boolean): EditResult
    
    fun `setFade`(`clipId`: kotlin.String, `fadeInSeconds`: kotlin.Double, `fadeOutSeconds`: kotlin.Double, `dragging`: kotlin.Boolean): EditResult
    
    /**
     * Uses `clip` and `live` where most setters use `clipId` and `dragging`; `filter` is nullable.
     */
    fun `setFilter`(`clip`: kotlin.String, `filter`: kotlin.String?, `intensity`: kotlin.Float, `live`: kotlin.Boolean)
    
    fun `setMask`(`clipId`: kotlin.String, `maskRecord`: MaskRecord?, `dragging`: kotlin.Boolean): EditResult
    
    fun `setNoiseReduction`(`clipId`: kotlin.String, `denoise`: kotlin.Boolean): EditResult
    
    fun `setOpacity`(`clipId`: kotlin.String, `opacity`: kotlin.Float, `dragging`: kotlin.Boolean, `playheadSeconds`: kotlin.Double): EditResult
    
    fun `setReverse`(`clipId`: kotlin.String, `reversed`: kotlin.Boolean): EditResult
    
    fun `setSpeed`(`clipId`: kotlin.String, `speed`: kotlin.Double, `dragging`: kotlin.Boolean): EditResult
    
    fun `setSpeedCurve`(`clipId`: kotlin.String, `preset`: kotlin.String?): EditResult
    
    fun `setText`(`clipId`: kotlin.String, `text`: kotlin.String)
    
    fun `setTextStyle`(`clipId`: kotlin.String, `styleRecord`: TextStyleRecord, `dragging`: kotlin.Boolean)
    
    fun `setTransform`(`clipId`: kotlin.String, `transform`: TransformRecord, `dragging`: kotlin.Boolean, `playheadSeconds`: kotlin.Double)
    
    fun `setTransition`(`clipId`: kotlin.String, `kind`: kotlin.String, `durationSeconds`: kotlin.Double)
    
    /**
     * setTransition has the same parameters without the dragging flag.
     */
    fun `setTransitionDragging`(`clipId`: kotlin.String, `kind`: kotlin.String, `durationSeconds`: kotlin.Double, `dragging`: kotlin.Boolean)
    
    fun `setVoiceEffect`(`clipId`: kotlin.String, `effect`: kotlin.String): EditResult
    
    fun `setVolume`(`clipId`: kotlin.String, `volume`: kotlin.Float, `dragging`: kotlin.Boolean): EditResult
    
    /**
     * Takes a list of SceneFrame values and returns a UInt; sceneFrameTimes returns a list of
     * times in seconds for the same clipId.
     */
    fun `splitAtScenes`(`clipId`: kotlin.String, `frames`: List<SceneFrame>): UInt
    
    fun `summary`(): kotlin.String
    
    fun `templateSlots`(): List<TemplateSlot>
    
    fun `textDetail`(`clipId`: kotlin.String): TextDetail?
    
    fun `timeInClip`(`clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): kotlin.Double
    
    /**
     * Returns a Boolean after toggling, so the caller learns the result without a separate query.
     */
    fun `toggleKeyframe`(`clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): kotlin.Boolean
    
    fun `toolRefusal`(`toolId`: kotlin.String, `clipId`: kotlin.String, `playheadSeconds`: kotlin.Double): kotlin.String?
    
    fun `transitionDetail`(`clipId`: kotlin.String): TransitionRecord?
    
    fun `transitionMaxSeconds`(`clipId`: kotlin.String): kotlin.Double
    
    fun `transitionRange`(`clipId`: kotlin.String): SliderRange
    
    fun `transitionTarget`(`clipId`: kotlin.String): kotlin.String
    
    fun `undo`(): kotlin.ULong
    
    /**
     * Takes a UInt step count and returns a ULong, the same return type as undo.
     */
    fun `undoSteps`(`steps`: kotlin.UInt): kotlin.ULong
    
    /**
     * An empty companion object gives extension functions a place to attach under the interface
     * name.
     */
    companion object
}
