package app.mcut.picker

// Maps an index to the key of the item at that index.
internal class GridItemKey(
    private val key: (GalleryItem) -> Any,
    private val items: List<GalleryItem>,
) : (Int) -> Any {
    /**
     * Index must be within items, else it throws; keys must be unique.
     */
    override fun invoke(index: Int) = key(items[index])
}
