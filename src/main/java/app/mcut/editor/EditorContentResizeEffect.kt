/*
 * Subtracts the top and dock heights from column, converts the remaining pixels to dp and reports
 * them to the model.
 */
package app.mcut.editor

import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.Density

internal class EditorContentResizeEffect(
    private val model: EditorModel,
    private val density: Density,
    private val dockHeight: MutableIntState,
    private val column: Int,
    private val topHeight: MutableIntState,
) {
    operator fun invoke() {
        // Skipped until dock height is positive; e.g. 2000 - 300 - 200 gives 1500 px.
        if (dockHeight.intValue > 0) model.editorResized(with(density) {
            (column - topHeight.intValue - dockHeight.intValue).toDp()
        })
    }
}
