/*
 * Provides the test doubles for the export path and a polling helper. TestGallery keeps rows in
 * memory under increasing ids and each row's bytes in a cache file named by that id; every
 * provider method reads the id from the URI's last segment. DescriptorMuxer shadows MediaMuxer's
 * native calls. Setup wraps the descriptor in a stream under a new handle, tracks are numbered per
 * handle, samples are appended raw, and stop flushes the stream and drops it. waitFor drives the
 * main looper until a condition holds or the time runs out.
 */
package app.mcut.editor.export

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaMuxer
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileDescriptor
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The gallery in tests: a provider on MediaStore's authority (Robolectric has none), rows kept in
 * memory and each row's file in the cache.
 */
class TestGallery : ContentProvider() {
    /**
     * Insertion order is kept; tests read rows.size and rows.values.single().
     */
    val rows = LinkedHashMap<Long, ContentValues>()
    /**
     * Ids start at 1 and are never reused, even after a delete.
     */
    private var next = 1L

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = next++
        rows[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        // An unknown id updates nothing and returns 0; selection and args are ignored.
        val row = rows[ContentUris.parseId(uri)] ?: return 0
        // putAll merges into the row, so a later IS_PENDING of 0 replaces the inserted value.
        values?.let(row::putAll)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int {
        val id = ContentUris.parseId(uri)
        // The file is deleted even when no row exists; the count is 1 only if a row was removed.
        file(id).delete()
        return if (rows.remove(id) != null) 1 else 0
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
        // With no projection, the cursor has the IS_PENDING column alone.
        val columns = projection ?: arrayOf(MediaStore.MediaColumns.IS_PENDING)
        return MatrixCursor(columns).apply {
            // At most one row; an unknown id gives an empty cursor.
            rows[ContentUris.parseId(uri)]?.let { row -> addRow(columns.map { row.get(it) }) }
        }
    }

    override fun getType(uri: Uri): String? = rows[ContentUris.parseId(uri)]?.getAsString(MediaStore.MediaColumns.MIME_TYPE)

    /**
     * MODE_CREATE is added, so opening a row for writing creates its file if it is absent.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode) or ParcelFileDescriptor.MODE_CREATE)

    private fun file(id: Long) = File(context!!.cacheDir, "gallery-$id.mp4")
}

/**
 * MediaMuxer on a file descriptor, which Robolectric's own shadow only takes as a path: the
 * samples go into the descriptor as they come.
 */
@Implements(MediaMuxer::class)
class DescriptorMuxer {
    companion object {
        private val outputs = ConcurrentHashMap<Long, FileOutputStream>()
        private val tracks = ConcurrentHashMap<Long, AtomicInteger>()
        /**
         * Handles start at 1 and grow by one for each setup.
         */
        private val ids = AtomicLong(1)

        @JvmStatic
        @Implementation
        fun nativeSetup(fd: FileDescriptor, format: Int): Long {
            val id = ids.getAndIncrement()
            outputs[id] = FileOutputStream(fd)
            tracks[id] = AtomicInteger()
            return id
        }

        @JvmStatic
        @Implementation
        fun nativeAddTrack(id: Long, keys: Array<String>, values: Array<Any>): Int = tracks.getValue(id).getAndIncrement()

        @JvmStatic
        @Implementation
        fun nativeWriteSampleData(id: Long, track: Int, buffer: ByteBuffer, offset: Int, size: Int, us: Long, flags: Int) {
            val bytes = ByteArray(size)
            // A duplicate is read, so the caller's buffer position is left unchanged; size bytes
            // are read starting at offset.
            buffer.duplicate().apply { position(offset) }.get(bytes)
            // Samples are appended in the order they arrive, with no timestamps, flags or
            // container around them.
            outputs.getValue(id).write(bytes)
        }

        /** The descriptor stays open: the gallery entry owns it. */
        @JvmStatic
        @Implementation
        fun nativeStop(id: Long) {
            // After removal, any later write under this handle throws from getValue.
            outputs.remove(id)?.flush()
        }
    }
}

/** Runs the main looper until [done], for up to [seconds]. */
fun waitFor(seconds: Int = 30, done: () -> Boolean) {
    // The deadline is in wall-clock milliseconds: the default 30 seconds is 30,000 ms.
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        // Past the deadline, check throws IllegalStateException with the message "timed out".
        check(System.currentTimeMillis() < end) { "timed out" }
        // Runs the tasks queued on the main looper, delivering work that other threads posted
        // there.
        shadowOf(Looper.getMainLooper()).idle()
        // The pause gives background threads time to move on before the next check.
        Thread.sleep(10)
    }
}
