package app.mcut.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.net.Uri

import java.io.File

import kotlin.math.max
import kotlin.math.roundToInt

// Resolves a media reference (a content Uri, or a File) to the platform readers.
class MediaInput(
    private val context: Context,
    val uri: Uri?,
    val file: File?,
    val isImage: Boolean,
) {
    /**
     * A non-null file wins over uri. With neither set, requireNotNull throws
     * IllegalArgumentException.
     */
    fun setDataSource(extractor: MediaExtractor) {
        val f = file
        if (f != null) extractor.setDataSource(f.path)
        else extractor.setDataSource(context, requireNotNull(uri), null)
    }

    fun setDataSource(retriever: MediaMetadataRetriever) {
        val f = file
        if (f != null) retriever.setDataSource(f.path)
        else retriever.setDataSource(context, requireNotNull(uri))
    }

    // Decode a still into a software ARGB_8888 bitmap, downsampled so neither
    // side exceeds maxSide px. Results in any other config are copied to ARGB_8888.
    fun decodeImage(maxSide: Int): Bitmap {
        val source = file?.let(ImageDecoder::createSource)
            ?: ImageDecoder.createSource(context.contentResolver, requireNotNull(uri))
        val decoded =
            ImageDecoder.decodeBitmap(source) { decoder, info, _ ->
                decoder.allocator = ImageDecoder.ALLOCATOR_SOFTWARE
                val (w, h) = info.size.width to info.size.height
                // The longest side scales to maxSide: 4000x3000 with maxSide 2000 gives 0.5 and a
                // target of 2000x1500. The inner max with 1 avoids dividing by zero. Images
                // already within maxSide keep their size.
                val scale = maxSide.toDouble() / max(w, max(h, 1))
                if (scale < 1.0) {
                    decoder.setTargetSize(
                        max(1, (w * scale).roundToInt()),
                        max(1, (h * scale).roundToInt()),
                    )
                }
            }
        // Copies only when needed, and the copy is immutable.
        return if (decoded.config == Bitmap.Config.ARGB_8888) decoded
        else decoded.copy(Bitmap.Config.ARGB_8888, false)
    }

    /** The picture at [seconds] (a still's only one), fitted within maxSide px; null when none can be read. */
    fun frame(seconds: Double, maxSide: Int): Bitmap? =
        if (isImage) decodeImage(maxSide)
        else MediaMetadataRetriever().use { retriever ->
            setDataSource(retriever)
            retriever.getScaledFrameAtTime((seconds * 1e6).toLong(), MediaMetadataRetriever.OPTION_CLOSEST, maxSide, maxSide)
        }
}
