package app.mcut.editor

import android.graphics.Bitmap
import java.nio.ByteBuffer
import uniffi.mcut_ffi.CoverFrame
import uniffi.mcut_ffi.DecodedFrame
import uniffi.mcut_ffi.FrameFormat

/** Расширяет [Bitmap] до того вида, которого просит движок. */
internal fun Bitmap.toDecodedFrame(mediaId: String): DecodedFrame {
    val rgba = ByteArray(width * height * 4)
    // With no row padding, the pixels are already contiguous and one copy fills the array.
    if (rowBytes == width * 4) {
        copyPixelsToBuffer(ByteBuffer.wrap(rgba))
    } else {
        // Padded rows are copied one at a time, dropping the tail; e.g. width 3 with rowBytes 16
        // skips 4 bytes per row.
        val row = ByteBuffer.allocate(rowBytes * height).also(this::copyPixelsToBuffer)
        for (y in 0 until height) {
            row.position(y * rowBytes)
            row.get(rgba, y * width * 4, width * 4)
        }
    }
    return DecodedFrame(
        mediaId = mediaId,
        sourceSeconds = 0.0,
        width = width.toUInt(),
        height = height.toUInt(),
        format = FrameFormat.RGBA,
        data = rgba,
    )
}

/** A project's cover: the frame its cover names, read from the media; null when there is none. */
fun makeCover(resolver: MediaResolver, cover: CoverFrame?): Bitmap? {
    cover ?: return null
    return resolver.resolve(cover.sourceKind, cover.reference)?.frame(cover.sourceSeconds, COVER_SIDE)
}

private const val COVER_SIDE = 480
