package app.mcut.picker

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps an index to the span of the item at that index.
internal class GridItemSpanProvider(
    private val span: (LazyGridItemSpanScope, GalleryItem) -> GridItemSpan,
    private val items: List<GalleryItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Passes the span scope through so span can read line size; index must be within items.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ) = span(scope, items[index])
}
