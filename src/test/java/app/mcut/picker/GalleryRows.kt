/*
 * A test content provider stands in for MediaStore under its authority, keeping inserted rows in
 * memory and serving the queries, MIME types and file opens the gallery makes. install registers
 * it, writes a small PNG and a dummy clip file to the cache, inserts one row for each and routes
 * the resolver's input streams to those files. It also preloads the metadata retriever's shadow
 * with the clip's size, duration and audio flag. Each row carries its table name and an id, so
 * item URIs resolve against the right table. projectMedia reads back what a project saved after a
 * pick.
 */
package app.mcut.picker

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import app.mcut.ProjectStore
import java.io.File
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** Test fixture: MediaStore's provider as far as the gallery reads it, holding the rows a test inserts. */
class GalleryRows : ContentProvider() {
    /**
     * Rows are never removed, because delete is a no-op, so a row's list position is its id minus
     * one.
     */
    private val rows = mutableListOf<ContentValues>()

    override fun onCreate() = true

    // content://media/external/images/media/7 → table "images", id 7.
    private fun table(uri: Uri) = uri.pathSegments[1]
    /**
     * Throws NoSuchElementException when no row matches; getType, openFile and item queries all
     * depend on this lookup.
     */
    private fun row(uri: Uri) = rows.first { it.getAsString(TABLE) == table(uri) && it.getAsLong(MediaStore.MediaColumns._ID) == ContentUris.parseId(uri) }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = rows.size + 1L
        rows += ContentValues(values).apply { put(MediaStore.MediaColumns._ID, id); put(TABLE, table(uri)) }
        return ContentUris.withAppendedId(uri, id)
    }

    /**
     * Selection, arguments and sort order are ignored, so rows come back in insertion order and
     * every row of the table matches.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection).apply {
            // A collection URI such as external/images/media has three segments, and an item URI
            // adds its id as a fourth.
            val one = uri.pathSegments.size > 3
            // The projection must be non-null, and a projected column that the row lacks comes
            // back as null.
            rows.filter { if (one) it === row(uri) else it.getAsString(TABLE) == table(uri) }
                .forEach { row -> addRow(projection!!.map { row.get(it) }) }
        }

    override fun getType(uri: Uri): String? = row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE)

    /**
     * The file is opened read-only whatever mode the caller asks for.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(row(uri).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.MODE_READ_ONLY)

    /**
     * Writes report zero rows changed and leave the stored rows as they are.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0

    /** The two rows a test works with: a 40×30 photo added first and a 1080×1920 clip of 4 s added later. */
    class Media(val photo: Uri, val clip: Uri)

    companion object {
        /**
         * This extra column is stored in each row and can be read back through a projection that
         * names it.
         */
        private const val TABLE = "table"

        /**
         * Inserts go through the resolver, so the provider must be registered first. The photo has
         * DATE_ADDED 100 and the clip 200, which makes the clip the newer of the two.
         */
        fun install(context: Context): Media {
            // Registers the provider under MediaStore's authority, so the app's resolver calls
            // reach it and not the real media store.
            Robolectric.setupContentProvider(GalleryRows::class.java, MediaStore.AUTHORITY)
            val photoFile = File(context.cacheDir, "photo.png").apply {
                // A real PNG, so the photo can be decoded at 40×30.
                outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            // 64 zero bytes: the file only has to exist and open. Its metadata comes from the
            // retriever's shadow.
            val clipFile = File(context.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(64)) }
            val resolver = context.contentResolver
            val photo = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "photo.png"); put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                put(MediaStore.MediaColumns.DATE_ADDED, 100L); put(MediaStore.MediaColumns.DATA, photoFile.path)
            })!!
            val clip = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4"); put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
                put(MediaStore.MediaColumns.DATE_ADDED, 200L); put(MediaStore.MediaColumns.DURATION, 4000L)
                put(MediaStore.MediaColumns.DATA, clipFile.path)
            })!!
            // Read straight from the files: closing a ParcelFileDescriptor needs java.io opened to Robolectric.
            for ((uri, file) in listOf(photo to photoFile, clip to clipFile)) shadowOf(resolver).registerInputStreamSupplier(uri) { file.inputStream() }
            // The clip's file holds no real video: the retriever answers what the gallery would read from it.
            val source = DataSource.toDataSource(context, clip)
            // The shadow returns these values as strings, keyed by the clip's content URI as a
            // data source, so reads that open the clip another way won't find them.
            mapOf(
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1080", MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1920",
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to "0", MediaMetadataRetriever.METADATA_KEY_DURATION to "4000",
                MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO to "yes",
            ).forEach { (key, value) -> ShadowMediaMetadataRetriever.addMetadata(source, key, value) }
            // The returned URIs carry ids 1 and 2, in insertion order.
            return Media(photo, clip)
        }

        /** The media stored in the project's project.json, in the order they were added. */
        fun projectMedia(store: ProjectStore, id: String): List<JSONObject> {
            // Throws if the project has no project.json or the file has no media array.
            val media = JSONObject(File(store.folder(id), "project.json").readText()).getJSONArray("media")
            return (0 until media.length()).map { media.getJSONObject(it) }
        }
    }
}
