package uniffi.mcut_ffi

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * A retained native timeline instance. All driving (tap/drag/pan/pinch,
 * playhead, viewport, selection, `tick`) and reads (state, haptic, stats,
 * render) go through the native handle held here.
 */
public open class Timeline: Disposable, AutoCloseable, TimelineInterface
{

    // The owned native handle. 0 marks an object built with NoHandle, and every handle use checks
    // for that value.
    protected val handle: Long
    // This is null only for NoHandle objects, so destroy() and the last in-flight call free
    // nothing for them.
    protected val cleanable: UniffiCleaner.Cleanable?

    private val wasDestroyed: AtomicBoolean = AtomicBoolean(false)
    // This starts at 1, which is the object's own reference. destroy() gives it up once, and each
    // callWithHandle adds one for the length of its call. The native timeline is freed when the
    // count reaches 0. For example, destroy() during two running calls takes 3 to 2, and the
    // second call to finish takes 1 to 0 and does the free.
    private val callCounter: AtomicLong = AtomicLong(1)

    // The marker parameter only selects this overload and is never read.
    @Suppress("UNUSED_PARAMETER")
    constructor(withHandle: UniffiWithHandle, handle: Long) {
        this.handle = handle
        // The clean action captures only the handle, not this object, so registering it does not
        // keep the object reachable.
        this.cleanable = UniffiLib.CLEANER.register(this, UniffiCleanAction(handle))
    }

    /**
     * Creates an object without a native handle. Any call that needs the
     * handle fails.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(noHandle: NoHandle) {
        // The counter still starts at 1 here, so destroy() and callWithHandle behave as usual
        // until a handle is needed.
        this.handle = 0L
        this.cleanable = null
    }

    /**
     * Create a fresh timeline bound to `engine`.
     */
    constructor(`engine`: Engine) :
        this(UniffiWithHandle,
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_constructor_timeline_new(
        FfiConverterTypeEngine.lower(`engine`),status)
}
    )

    // This becomes true as soon as destroy() wins its compare-and-set, even if running calls still
    // hold the native timeline alive.
    public val uniffiIsDestroyed: Boolean
        get() = this.wasDestroyed.get()

    override fun destroy() {
        // Only allow a single call to this method.
        if (this.wasDestroyed.compareAndSet(false, true)) {
            // This decrement always matches the initial count of 1 given at creation time.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Either this line or the decrement in callWithHandle brings the count to 0, never
                // both, so the native free is requested only once.
                cleanable?.clean()
            }
        }
    }

    // destroy() is already idempotent through its compare-and-set, so close() and destroy() can be
    // mixed freely.
    @Synchronized
    override fun close() {
        this.destroy()
    }

    // Every method goes through here. The lambda gets a fresh clone of the handle rather than the
    // stored one. No call can start once the count has reached 0.
    internal inline fun <R> callWithHandle(block: (handle: Long) -> R): R {
        // Check and increment the call counter, to keep the object alive.
        // This needs a compare-and-set retry loop in case of concurrent updates.
        do {
            // The value is re-read on every retry, so a concurrent increment or the final
            // decrement is seen before the compare-and-set is attempted.
            val c = this.callCounter.get()
            if (c == 0L) {
                throw IllegalStateException("${this.javaClass.simpleName} object has already been destroyed")
            }
            // This guards c + 1L against wrapping to a negative count, which would break the zero
            // test used for freeing.
            if (c == Long.MAX_VALUE) {
                throw IllegalStateException("${this.javaClass.simpleName} call counter would overflow")
            }
        } while (! this.callCounter.compareAndSet(c, c + 1L))
        // Now we can safely do the method call without the handle being freed concurrently.
        try {
            // On a NoHandle object, uniffiCloneHandle() throws InternalException. The finally
            // block still undoes the increment, so the count stays balanced.
            return block(this.uniffiCloneHandle())
        } finally {
            // This decrement always matches the increment we performed above.
            if (this.callCounter.decrementAndGet() == 0L) {
                // Reaching 0 here means destroy() already ran while this call was in flight. This
                // call therefore owns the deferred free.
                cleanable?.clean()
            }
        }
    }

    // Frees the native timeline for the given handle; a zero handle is a no-op.
    private class UniffiCleanAction(private val handle: Long) : Runnable {
        /**
         * This can run from the cleaner when the object becomes unreachable without destroy(), or
         * through clean() from destroy() or callWithHandle.
         */
        override fun run() {
            if (handle == 0L) {
                return
            }
            uniffiRustCall { status ->
                UniffiLib.uniffi_mcut_ffi_fn_free_timeline(handle, status)
            }
        }
    }

    // Each call asks the native side for a new handle to the same timeline. The stored handle is
    // never passed to method calls directly.
    public fun uniffiCloneHandle(): Long {
        if (handle == 0L) {
            throw InternalException("uniffiCloneHandle() called on NoHandle object")
        }
    return uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_clone_timeline(handle, status)
}
    }

    /**
     * Accessibility nodes for the timeline's clips, for `locale`.
     */
    override fun `accessibilityClips`(`locale`: kotlin.String): List<TimelineClipNode> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_accessibility_clips(it,
        FfiConverterString.lower(`locale`),status)
}
    }.let {
        // Lifting runs after callWithHandle has released its count. It works only on the returned
        // value, so a concurrent destroy() cannot free anything it still needs.
        FfiConverterSequenceTypeTimelineClipNode.lift(it)
    }

    /**
     * Cut at the point (`x`, `y`); returns an optional id.
     */
    override fun `cutAt`(`x`: kotlin.Float, `y`: kotlin.Float): kotlin.String? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_cut_at(it,
        FfiConverterFloat.lower(`x`),
        FfiConverterFloat.lower(`y`),status)
}
    }.let {
        // null is returned when the native side reports no id.
        FfiConverterOptionalString.lift(it)
    }

    /**
     * Begin a drag at (`x`, `y`) and report what was hit.
     */
    override fun `dragBegan`(`x`: kotlin.Float, `y`: kotlin.Float): DragKind =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_drag_began(it,
        FfiConverterFloat.lower(`x`),
        FfiConverterFloat.lower(`y`),status)
}
    }.let {
        FfiConverterTypeDragKind.lift(it)
    }

    /**
     * Cancel an in-flight drag.
     */
    override fun `dragCancelled`() =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_drag_cancelled(it,status)
}
    }



    /**
     * End the current drag at `timeSeconds`.
     */
    override fun `dragEnded`(`timeSeconds`: kotlin.Double): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_drag_ended(it,
        FfiConverterDouble.lower(`timeSeconds`),status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    /**
     * Continue the current drag with horizontal delta `dx`.
     */
    override fun `dragMoved`(`dx`: kotlin.Float, `timeSeconds`: kotlin.Double) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_drag_moved(it,
        FfiConverterFloat.lower(`dx`),
        FfiConverterDouble.lower(`timeSeconds`),status)
}
    }



    // This is the two-axis counterpart of dragMoved. It forwards dx, dy and timeSeconds unchanged.
    override fun `dragMovedXy`(
        `dx`: kotlin.Float, 
        `dy`: kotlin.Float, 
        `timeSeconds`: kotlin.Double) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_drag_moved_xy(it,
        FfiConverterFloat.lower(`dx`),
        FfiConverterFloat.lower(`dy`),
        FfiConverterDouble.lower(`timeSeconds`),status)
}
    }



    /**
     * The timeline height fitted to `editorHeight`.
     */
    override fun `fittedHeight`(`editorHeight`: kotlin.Float): kotlin.Float =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_fitted_height(it,
        FfiConverterFloat.lower(`editorHeight`),status)
}
    }.let {
        FfiConverterFloat.lift(it)
    }

    /**
     * Report one frame's render duration in milliseconds.
     */
    override fun `frameDone`(`frameMs`: kotlin.Double) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_frame_done(it,
        FfiConverterDouble.lower(`frameMs`),status)
}
    }



    /**
     * Whether an animation is in flight.
     */
    override fun `isAnimating`(): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_is_animating(it,status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    /**
     * Whether a clip drag is in progress.
     */
    override fun `isDraggingClip`(): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_is_dragging_clip(it,status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    /**
     * Whether multi-select is on.
     */
    override fun `isMultiSelect`(): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_is_multi_select(it,status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    /**
     * Begin a long press at (`x`, `y`).
     */
    override fun `longPressBegan`(`x`: kotlin.Float, `y`: kotlin.Float): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_long_press_began(it,
        FfiConverterFloat.lower(`x`),
        FfiConverterFloat.lower(`y`),status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    /**
     * End the long press.
     */
    override fun `longPressEnded`(): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_long_press_ended(it,status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    /**
     * Move the long press to `x`.
     */
    override fun `longPressMoved`(`x`: kotlin.Float) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_long_press_moved(it,
        FfiConverterFloat.lower(`x`),status)
}
    }



    /**
     * Ids of the currently-marked clips.
     */
    override fun `markedClipIds`(): List<kotlin.String> =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_marked_clip_ids(it,status)
}
    }.let {
        FfiConverterSequenceString.lift(it)
    }

    /**
     * Begin a pan.
     */
    override fun `panBegan`() =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_pan_began(it,status)
}
    }



    /**
     * Cancel the pan.
     */
    override fun `panCancelled`() =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_pan_cancelled(it,status)
}
    }



    /**
     * Continue the pan with horizontal delta `dx`.
     */
    override fun `panChanged`(`dx`: kotlin.Float, `timeSeconds`: kotlin.Double) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_pan_changed(it,
        FfiConverterFloat.lower(`dx`),
        FfiConverterDouble.lower(`timeSeconds`),status)
}
    }



    /**
     * End the pan.
     */
    override fun `panEnded`(`timeSeconds`: kotlin.Double) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_pan_ended(it,
        FfiConverterDouble.lower(`timeSeconds`),status)
}
    }



    /**
     * Move the pan by (`dx`, `dy`).
     */
    override fun `panMoved`(
        `dx`: kotlin.Float, 
        `dy`: kotlin.Float, 
        `timeSeconds`: kotlin.Double) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_pan_moved(it,
        FfiConverterFloat.lower(`dx`),
        FfiConverterFloat.lower(`dy`),
        FfiConverterDouble.lower(`timeSeconds`),status)
}
    }



    /**
     * Begin a pinch at `focalX`.
     */
    override fun `pinchBegan`(`focalX`: kotlin.Float) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_pinch_began(it,
        FfiConverterFloat.lower(`focalX`),status)
}
    }



    /**
     * Continue the pinch with `scale` around `focalX`.
     */
    override fun `pinchChanged`(
        `scale`: kotlin.Float, 
        `focalX`: kotlin.Float) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_pinch_changed(it,
        FfiConverterFloat.lower(`scale`),
        FfiConverterFloat.lower(`focalX`),status)
}
    }



    /**
     * End the pinch.
     */
    override fun `pinchEnded`() =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_pinch_ended(it,status)
}
    }



    /**
     * Playhead time in seconds.
     */
    override fun `playheadSeconds`(): kotlin.Double =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_playhead_seconds(it,status)
}
    }.let {
        FfiConverterDouble.lift(it)
    }

    /**
     * The playhead position as a display string for `locale`.
     */
    override fun `playheadText`(`locale`: kotlin.String): kotlin.String =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_playhead_text(it,
        FfiConverterString.lower(`locale`),status)
}
    }.let {
        FfiConverterString.lift(it)
    }

    /**
     * The timeline's preferred height.
     */
    override fun `preferredHeight`(): kotlin.Float =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_preferred_height(it,status)
}
    }.let {
        FfiConverterFloat.lift(it)
    }

    /**
     * Render the current frame into host memory at `address`.
     */
    @Throws(CoreException::class)override fun `renderInto`(
        `address`: kotlin.ULong, 
        `width`: kotlin.UInt, 
        `height`: kotlin.UInt, 
        `rowBytes`: kotlin.UInt, 
        `format`: FrameFormat) =
        callWithHandle {
    // This is the only method here that maps native errors to CoreException. Every other method
    // uses uniffiRustCall. The native side receives only the numeric address, so the memory it
    // names must stay valid and writable for width, height and rowBytes until the call returns.
    uniffiRustCallWithError(CoreException) { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_render_into(it,
        FfiConverterULong.lower(`address`),
        FfiConverterUInt.lower(`width`),
        FfiConverterUInt.lower(`height`),
        FfiConverterUInt.lower(`rowBytes`),
        FfiConverterTypeFrameFormat.lower(`format`),status)
}
    }



    /**
     * Select by id.
     */
    override fun `select`(`clipId`: kotlin.String?) =
        callWithHandle {
    // Passing null is allowed here, since the id is lowered as an optional string.
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_select(it,
        FfiConverterOptionalString.lower(`clipId`),status)
}
    }



    /**
     * Move the selection to the previous/next clip.
     */
    override fun `selectAdjacent`(`forward`: kotlin.Boolean): kotlin.String? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_select_adjacent(it,
        FfiConverterBoolean.lower(`forward`),status)
}
    }.let {
        FfiConverterOptionalString.lift(it)
    }

    /**
     * Select the clip at the playhead.
     */
    override fun `selectAtPlayhead`(): kotlin.String? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_select_at_playhead(it,status)
}
    }.let {
        FfiConverterOptionalString.lift(it)
    }

    /**
     * The selected clip's id.
     */
    override fun `selectedClipId`(): kotlin.String? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_selected_clip_id(it,status)
}
    }.let {
        FfiConverterOptionalString.lift(it)
    }

    /**
     * Turn multi-select on/off.
     */
    override fun `setMultiSelect`(`on`: kotlin.Boolean) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_set_multi_select(it,
        FfiConverterBoolean.lower(`on`),status)
}
    }



    /**
     * Set the playhead time (seconds).
     */
    override fun `setPlayhead`(`seconds`: kotlin.Double) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_set_playhead(it,
        FfiConverterDouble.lower(`seconds`),status)
}
    }



    /**
     * Set the viewport size and display scale.
     */
    override fun `setViewport`(
        `width`: kotlin.Float, 
        `height`: kotlin.Float, 
        `scale`: kotlin.Float) =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_set_viewport(it,
        FfiConverterFloat.lower(`width`),
        FfiConverterFloat.lower(`height`),
        FfiConverterFloat.lower(`scale`),status)
}
    }



    /**
     * Timeline statistics.
     */
    override fun `stats`(): TimelineStats =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_stats(it,status)
}
    }.let {
        FfiConverterTypeTimelineStats.lift(it)
    }

    /**
     * Step the playhead backward/forward; returns the new time.
     */
    override fun `stepPlayhead`(`forward`: kotlin.Boolean): kotlin.Double =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_step_playhead(it,
        FfiConverterBoolean.lower(`forward`),status)
}
    }.let {
        FfiConverterDouble.lift(it)
    }

    /**
     * Take the pending haptic, if any.
     */
    override fun `takeHaptic`(): TimelineHaptic? =
    callWithHandle {
    // This is lifted as an optional, so null means no haptic was pending when the call ran.
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_take_haptic(it,status)
}
    }.let {
        FfiConverterOptionalTypeTimelineHaptic.lift(it)
    }

    /**
     * Tap at (`x`, `y`); returns an optional clip id.
     */
    override fun `tap`(
        `x`: kotlin.Float, 
        `y`: kotlin.Float): kotlin.String? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_tap(it,
        FfiConverterFloat.lower(`x`),
        FfiConverterFloat.lower(`y`),status)
}
    }.let {
        FfiConverterOptionalString.lift(it)
    }

    /**
     * Advance to `nowSeconds`.
     */
    override fun `tick`(`nowSeconds`: kotlin.Double): kotlin.Boolean =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_tick(it,
        FfiConverterDouble.lower(`nowSeconds`),status)
}
    }.let {
        FfiConverterBoolean.lift(it)
    }

    /**
     * A touch landed.
     */
    override fun `touchDown`() =
        callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_touch_down(it,status)
}
    }



    /**
     * Take the pending trim frame, if any.
     */
    override fun `trimFrame`(): TrimFrame? =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_trim_frame(it,status)
}
    }.let {
        // Like takeHaptic, this lifts an optional, and null means no trim frame was pending.
        FfiConverterOptionalTypeTrimFrame.lift(it)
    }

    /**
     * The current zoom ratio.
     */
    override fun `zoomRatio`(): kotlin.Double =
    callWithHandle {
    uniffiRustCall() { status ->
    UniffiLib.uniffi_mcut_ffi_fn_method_timeline_zoom_ratio(it,status)
}
    }.let {
        FfiConverterDouble.lift(it)
    }


    companion object {
        
    }
}
