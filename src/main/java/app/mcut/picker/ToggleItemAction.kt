/*
 * Click handler for a grid cell: passes its item to onToggle.
 */
package app.mcut.picker

internal class ToggleItemAction(
    private val onToggle: (GalleryItem) -> Unit,
    private val item: GalleryItem,
) : () -> Unit {
    override fun invoke() = onToggle(item)
}
