/*
 * Renders one text-preset tile for a lazy list row, picked by index from a fixed record list. The
 * class holds every state the tile's click needs, so a list can call it per index without
 * capturing those states itself. On click it hands the states to change, along with a builder for
 * the preset's style.
 */
package app.mcut.editor

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.testTag
import uniffi.mcut_ffi.TextPresetRecord
import uniffi.mcut_ffi.TextStyleRecord

internal class PresetItemContent(
    private val items: List<TextPresetRecord>,
    private val context: Context,
    private val focusManager: FocusManager,
    private val model: EditorModel,
    private val styleState: MutableState<TextStyleRecord>,
    private val clipIdState: MutableState<String?>,
    private val textState: MutableState<String>,
    private val savedState: MutableState<String>,
    private val captionState: MutableState<Boolean>,
    private val applyAllState: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The index must lie within items, or this throws.
        val record = items[index]
        // Falls back to the raw preset id when no string is found for the key.
        val label = stringForKey(context, "textPreset.${record.id}") ?: record.id

        val presetId = record.id
        val preset = record.style
        val style = styleState.value

        // A tile shows as selected when the current style's preset equals this record's id.
        val selected = style.preset == presetId
        val modifier = Modifier.testTag("textPreset.${record.id}")

        PresetTile(
            label,
            preset,
            selected,
            modifier,
            remember<() -> Unit>(
                focusManager,
                model,
                record,
            ) {
                {
                    change(
                        focusManager,
                        model,
                        styleState,
                        clipIdState,
                        textState,
                        savedState,
                        captionState,
                        applyAllState,
                    ) {
                        // Stamps the record's id into its style so that, once this style is
                        // current, the selected check above matches this tile.
                        record.style.copy(preset = record.id)
                    }
                }
            },
        )
    }
}
