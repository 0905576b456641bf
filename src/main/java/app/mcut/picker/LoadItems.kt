/*
 * Loads the gallery's items by delegating to Gallery.items with the given context.
 */
package app.mcut.picker

import android.content.Context

internal suspend fun loadItems(context: Context): List<GalleryItem> = Gallery.items(context)
