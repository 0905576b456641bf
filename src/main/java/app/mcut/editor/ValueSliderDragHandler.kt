/*
 * Runs the slider drag routine as a pointer input handler and passes its constructor values
 * through unchanged.
 */
package app.mcut.editor

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * The State parameters are read again on each pointer event. Callers can therefore change the
 * range, the value or the callbacks without rebuilding this handler.
 */
internal class ValueSliderDragHandler(
    private val thumb: Float,
    private val usable: Float,
    private val defaultValue: Double,
    private val haptics: Haptics?,
    private val scale: SliderScale,
    private val currentRange: State<ClosedFloatingPointRange<Double>>,
    private val current: State<Double>,
    private val dragging: MutableState<Boolean>,
    private val onChange: State<(Double, Boolean) -> Unit>,
    private val onEnd: State<() -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // The drag routine restarts for every new gesture, so the next touch starts fresh after a
        // drag is cancelled by vertical motion or returns early.
        awaitEachGesture {
            awaitValueSliderDrag(
                thumb = thumb,
                usable = usable,
                defaultValue = defaultValue,
                haptics = haptics,
                scale = scale,
                currentRange = currentRange,
                current = current,
                dragging = dragging,
                onChange = onChange,
                onEnd = onEnd,
            )
        }
    }
}
