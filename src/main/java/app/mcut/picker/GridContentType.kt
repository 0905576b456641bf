package app.mcut.picker

// Maps an index to the content type of the item at that index.
internal class GridContentType(
    private val contentType: (GalleryItem) -> Any?,
    private val items: List<GalleryItem>,
) : (Int) -> Any? {
    /**
     * Index must be within items, else it throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
