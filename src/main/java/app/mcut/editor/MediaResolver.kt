package app.mcut.editor

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import java.io.File
import java.net.URLConnection
import uniffi.mcut_ffi.MediaLocation

/**
 * Turns the references an edit holds — a gallery clip's content URI, a bundled library
 * track or a file — into [MediaInput]s for the engine. A gallery clip that can no longer
 * be read resolves to nothing, which is what makes it show up in [MediaSet.missing].
 */
class MediaResolver(
    private val context: Context,
    /** The folder that resolves bare names; it moves with a project that moves to a copy. */
    internal var folder: File? = null,
    /** Files known by their reference. */
    private val files: Map<String, File> = emptyMap(),
) {
    fun resolve(location: MediaLocation): MediaInput? = resolve(location.kind, location.reference)

    fun resolve(kind: String, reference: String): MediaInput? = when (kind) {
        // A gallery clip: the content URI, read in place.
        "photos" -> galleryItem(reference)
        // A bundled track: unpacked on first use.
        "library" -> MusicLibrary.file(context, reference)?.let { MediaInput(context, null, it, false) }
        // A known file, else a name in the folder, else bundled test media.
        "file" -> {
            val file = files[reference]
                ?: folder?.let { File(it, reference) }?.takeIf { it.isFile }
                ?: bundledTestFile(reference)
            // A file from the map was never checked, so existence is tested again here.
            file
                ?.takeIf { it.isFile }
                ?.let { MediaInput(context, null, it, isImageType(URLConnection.guessContentTypeFromName(it.name))) }
        }
        else -> null
    }

    /**
     * Opens a gallery clip, or returns null when it can't be read, e.g. because the user
     * revoked the grant.
     */
    private fun galleryItem(reference: String): MediaInput? {
        val uri = Uri.parse(reference)
        // Only MediaStore content URIs are opened; any other scheme or authority resolves to
        // nothing.
        if (uri.scheme != ContentResolver.SCHEME_CONTENT || uri.authority != MediaStore.AUTHORITY) return null
        // No row means unreadable and gives null, while a row with a null type becomes "" and
        // still resolves.
        val mime = try {
            context.contentResolver
                .query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) ?: "" else null }
        } catch (throwable: Exception) {
            Log.i("mcut", "gallery item $reference is not readable: $throwable")
            // A failed query is logged and treated like a missing row.
            null
        } ?: return null
        // Without a declared type, an item under "images" still counts as an image.
        val isImage = isImageType(mime) || (mime.isEmpty() && uri.pathSegments.contains("images"))
        return MediaInput(context, uri, null, isImage)
    }

    private fun isImageType(type: String?) = type != null && type.startsWith("image/")

    /** Resolves a bare name among the bundled test media, unpacking it to the cache once. */
    private fun bundledTestFile(name: String): File? {
        // An empty name, or one with a slash, is refused so the lookup stays directly inside the
        // test media folder.
        if ('/' in name || name.isEmpty()) return null
        val bundled = runCatching { context.assets.list(TEST_MEDIA)?.toSet() }.getOrNull().orEmpty()
        if (name !in bundled) return null
        // The lock is on the class, so two resolvers never copy the same file at once.
        return synchronized(MediaResolver::class.java) {
            val dir = File(context.cacheDir, TEST_MEDIA).apply { mkdirs() }
            val out = File(dir, name)
            if (!out.isFile) runCatching {
                // The copy goes to a temporary file and is renamed, so a partly written file never
                // passes the isFile check; if the rename fails, null is returned.
                val tmp = File(out.parentFile, "$name.tmp")
                context.assets.open("$TEST_MEDIA/$name").use { from -> tmp.outputStream().use { from.copyTo(it) } }
                tmp.renameTo(out)
            }.onFailure { Log.w("mcut", "can't copy the test video $name", it) }
            out.takeIf { it.isFile }
        }
    }

    private companion object {
        const val TEST_MEDIA = "testmedia"
    }
}
