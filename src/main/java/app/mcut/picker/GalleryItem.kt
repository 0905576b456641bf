package app.mcut.picker

import android.net.Uri

/** One photo or video in the gallery. Equality is structural, so a reloaded row equals its pick. */
data class GalleryItem(
    val id: Long,
    val uri: Uri,
    val isVideo: Boolean,
    /** The clip's length; 0 for a photo. */
    val durationSeconds: Double,
)
