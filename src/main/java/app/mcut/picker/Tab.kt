package app.mcut.picker

import androidx.annotation.StringRes
import app.mcut.R

/** Which slice of the library the grid shows. */
internal enum class Tab(@StringRes val title: Int, val tag: String) {
    /**
     * Declaration order fixes ordinal and entries order; title is a string resource id.
     */
    All(R.string.picker_all, "picker.tabAll"),
    Videos(R.string.picker_videos, "picker.tabVideos"),
    Photos(R.string.picker_photos, "picker.tabPhotos"),
}
