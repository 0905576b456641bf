package app.mcut.picker

import android.net.Uri
import android.os.CancellationSignal
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import app.mcut.generated.Tokens
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
internal fun Thumbnail(uri: Uri, modifier: Modifier) {
    val context = LocalContext.current

    // A cached thumbnail is shown right away; only a cache miss is decoded in the background.
    val initial = Gallery.cachedThumbnail(uri)?.asImageBitmap()
    val bitmap by
        produceState(initial, uri) {
            // A cached bitmap for this address is shown, so no decode is started.
            value = initial
            if (initial != null) return@produceState
            val signal = CancellationSignal()
            val image =
                try {
                    // Decode off the main thread.
                    val frame =
                        withContext(Dispatchers.IO) { loadThumbnail(context, uri, signal) }
                    frame?.asImageBitmap()
                } finally {
                    // Released whether the load finished, failed or was cancelled.
                    signal.cancel()
                }
            // A null frame is stored as null and nothing is drawn.
            value = image
        }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // While no bitmap is set, the box still takes its size from the modifier but shows
        // nothing.
        bitmap?.let {
            Image(
                bitmap = it,
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** Half of the `xs` spacing token. */
internal val GAP: Dp
    get() = Tokens.Spacing.xs / 2f
