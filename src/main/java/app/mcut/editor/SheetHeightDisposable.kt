/*
 * Resets the shared sheet height state to 0 when the disposable effect is disposed.
 */
package app.mcut.editor

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableIntState

private class SheetHeightDisposable(private val sheetHeight: MutableIntState) : DisposableEffectResult {
    override fun dispose() {
        sheetHeight.intValue = 0
    }
}
