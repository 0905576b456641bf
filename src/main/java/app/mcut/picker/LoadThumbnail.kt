/*
 * Loads a Uri's thumbnail through Gallery.thumbnail, passing the cancellation signal along; null
 * means no bitmap.
 */
package app.mcut.picker

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.CancellationSignal

internal suspend fun loadThumbnail(context: Context, uri: Uri, signal: CancellationSignal): Bitmap? =
    Gallery.thumbnail(context, uri, signal)
