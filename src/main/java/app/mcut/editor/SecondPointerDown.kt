/*
 * Suspends inside an AwaitPointerEventScope until a pointer goes down, then returns that change,
 * using the default pointer pass.
 */
package app.mcut.editor

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

private class SecondPointerDown {
    suspend fun AwaitPointerEventScope.awaitDown(): PointerInputChange =
        awaitFirstDown(requireUnconsumed = false) // also accepts a down already consumed elsewhere
}
