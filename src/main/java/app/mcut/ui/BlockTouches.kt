package app.mcut.ui

import androidx.compose.ui.input.pointer.PointerInputEventHandler

/** A pointer handler that only drains a gesture, letting nothing reach whatever is underneath. */
internal val BlockTouches: PointerInputEventHandler = PointerInputEventHandler {
    // Never returns; it runs until the pointer input scope is cancelled.
    awaitPointerEventScope { while (true) awaitPointerEvent() }
}
