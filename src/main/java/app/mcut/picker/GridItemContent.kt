/*
 * Renders one grid cell: it looks up the item at an index and finds its place in the selection. It
 * hands both to Cell, with the locale and a remembered toggle handler.
 */
package app.mcut.picker

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Grid cell: an item with its position in the selection, toggled when tapped.
internal class GridItemContent(
    private val items: List<GalleryItem>,
    private val selection: List<GalleryItem>,
    private val locale: String?,
    private val onToggle: (GalleryItem) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        val item: GalleryItem = items[index]
        // indexOf gives -1 for an unselected item, otherwise its 0-based place in selection.
        val order = selection.indexOf(item)
        // locale must be non-null by the time a cell is drawn, or !! throws.
        val cellLocale = locale!!
        val toggle = remember(onToggle, item) { ToggleItemAction(onToggle = onToggle, item = item) }
        Cell(
            item = item,
            order = order,
            locale = cellLocale,
            onClick = toggle,
        )
    }
}
