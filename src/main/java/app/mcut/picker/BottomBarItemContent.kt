/*
 * Draws one filmstrip cell: the index picks a selected item, two localized strings describe it for
 * accessibility, and a rounded thumbnail carries the click and semantics. The click handler and
 * semantics block are remembered, keyed on their inputs, so recomposition reuses them until the
 * item, callback or strings change.
 */
package app.mcut.picker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import app.mcut.generated.Tokens
import java.util.Locale
import uniffi.mcut_ffi.formatTimecode

// Filmstrip cell: a thumbnail of the selected item that removes it when tapped.
internal class BottomBarItemContent(
    private val items: List<GalleryItem>,
    private val onRemove: (GalleryItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items, or the list lookup throws.
        val item: GalleryItem = items[index]
        val remove = stringResource(app.mcut.R.string.picker_remove)
        val what =
            if (item.isVideo) {
                // A video is described by its length, formatted by formatTimecode with the default
                // locale's language tag, so the wording follows the device language.
                stringResource(
                    app.mcut.R.string.picker_item_video,
                    formatTimecode(
                        item.durationSeconds,
                        Locale.getDefault().toLanguageTag(),
                    ),
                )
            } else {
                stringResource(app.mcut.R.string.picker_item_photo)
            }
        // Modifier order matters here: size fixes the box, and clip comes before background and
        // clickable, so the fill and the click ripple follow the rounded corners. mergeDescendants
        // = false keeps the thumbnail's own semantics apart from the cell's.
        Thumbnail(
            uri = item.uri,
            modifier =
                Modifier
                    .size(Tokens.Size.controlLg)
                    .clip(RoundedCornerShape(Tokens.Radius.sm))
                    .background(Tokens.Colors.surfaceRaised)
                    .clickable(
                        role = Role.Button,
                        onClick = remember(onRemove, item) { RemoveItemAction(onRemove = onRemove, item = item) },
                    ).semantics(
                        mergeDescendants = false,
                        properties = remember(remove, what) { SelectedItemSemantics(remove = remove, what = what) },
                    ).testTag("picker.selectedItem"),
        )
    }
}
