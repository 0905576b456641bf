package app.mcut.account

import android.content.Context
import android.net.Uri
import java.io.IOException

/** Writes the export JSON to the file the system picker created. */
suspend fun writeExportFile(context: Context, uri: Uri, data: String) {
    // "wt" truncates, so a shorter export leaves no old trailing bytes.
    val stream = context.contentResolver.openOutputStream(uri, "wt") ?: throw IOException("no output for $uri")
    // Kotlin's toByteArray encodes UTF-8; use closes the stream even if write throws.
    stream.use { it.write(data.toByteArray()) }
}
