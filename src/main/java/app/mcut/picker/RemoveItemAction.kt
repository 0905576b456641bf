package app.mcut.picker

/**
 * Click handler for a filmstrip item: removes that item from the selection.
 */
internal class RemoveItemAction(
    private val onRemove: (GalleryItem) -> Unit,
    private val item: GalleryItem,
) : () -> Unit {
    /**
     * Always passes the item captured at construction, not one read at click time.
     */
    override fun invoke() = onRemove(item)
}
