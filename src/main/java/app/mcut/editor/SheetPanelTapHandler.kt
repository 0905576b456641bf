package app.mcut.editor

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Takes taps with an empty handler so they do nothing.
internal object SheetPanelTapHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // detectTapGestures consumes the press and release, so enclosing tap handlers see these
        // taps as already used.
        detectTapGestures(onTap = { })
    }
}
