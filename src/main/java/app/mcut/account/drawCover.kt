package app.mcut.account

import android.graphics.Bitmap
import app.mcut.editor.MediaResolver
import app.mcut.editor.makeCover
import uniffi.mcut_ffi.CoverFrame

/**
 * decodes the bitmap for [cover] from the project's folder; null on failure
 */
internal suspend fun drawCover(
    id: String,
    cover: CoverFrame,
): Bitmap? =
    runCatching { makeCover(MediaResolver(Sync.context, Sync.store.folder(id)), cover) }.getOrNull()
