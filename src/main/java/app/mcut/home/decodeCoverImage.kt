package app.mcut.home

import android.graphics.BitmapFactory
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File

/** Decodes a cover file into an [ImageBitmap], or null if it can't be read. */
internal fun decodeCoverImage(file: File): ImageBitmap? =
    BitmapFactory.decodeFile(file.path)?.asImageBitmap()
