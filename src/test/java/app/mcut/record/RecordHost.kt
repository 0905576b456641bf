package app.mcut.record

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.media.MediaFormat
import android.media.projection.IMediaProjection
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import kotlin.math.sin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec
import uniffi.mcut_ffi.Failure

// Test stand-ins for what the host gives a recording: the media store, a microphone, an AAC
// encoder and the capture right. Robolectric has none of them.

/** The system media store as far as the recorder uses it: rows in memory, each entry's bytes in a file. */
class FakeMediaStore : ContentProvider() {
    val rows = LinkedHashMap<Long, ContentValues>()
    private var next = 1L

    fun file(id: Long) = File(context!!.cacheDir, "media-$id")

    override fun onCreate() = true

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = next++
        rows[id] = ContentValues(values).apply { put(MediaStore.MediaColumns._ID, id); put(COLLECTION, uri.toString()) }
        return ContentUris.withAppendedId(uri, id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?): Int {
        val row = rows[ContentUris.parseId(uri)] ?: return 0
        row.putAll(values)
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?): Int =
        if (rows.remove(ContentUris.parseId(uri)) != null) 1 else 0

    /** Rows of the collection, newest first; a selection is one `column = ?`. */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        val column = selection?.substringBefore(" =")
        val cursor = MatrixCursor(projection)
        rows.values.reversed()
            .filter { it.getAsString(COLLECTION) == uri.toString() && (column == null || it.getAsString(column) == args!![0]) }
            .forEach { row -> cursor.addRow(projection!!.map { row.get(it) }) }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
        file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode) or ParcelFileDescriptor.MODE_CREATE,
    )

    companion object {
        private const val COLLECTION = "collection"

        fun install(): FakeMediaStore =
            Robolectric.buildContentProvider(FakeMediaStore::class.java).create(MediaStore.AUTHORITY).get()
    }
}

/** A microphone (and played sound) giving a 440 Hz tone in real time, 20 ms a read. */
fun playTone() {
    var sample = 0L
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
            Thread.sleep(20)
            for (i in offset until offset + size - 1 step 2) {
                val v = (8000 * sin(2 * Math.PI * 440 * (sample++ / 2) / RECORD_RATE)).toInt()
                data[i] = v.toByte()
                data[i + 1] = (v shr 8).toByte()
            }
            return size
        }
    })
}

/** An AAC "encoder" that passes its input through, so the muxer gets samples. */
fun passThroughAac() = ShadowMediaCodec.addEncoder(
    MediaFormat.MIMETYPE_AUDIO_AAC,
    ShadowMediaCodec.CodecConfig(64 * 1024, 64 * 1024) { input, output -> output.put(input) },
)

/** The consent prompt's answer: the capture right, as the system hands it over. */
fun captureRight(): Intent {
    val projection = object : IMediaProjection.Default() {
        override fun canProjectAudio() = true
        override fun canProjectVideo() = true
        override fun isValid() = true
    }
    val binder = Binder().apply { attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR) }
    return Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder) })
}

/** Waits for the recorder's own threads to post back, then runs what they posted. */
fun settle(until: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!until() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** A fresh process as the recorder sees it: idle, nothing finished, recovery not yet tried. */
fun newProcess(context: Context) {
    if (Recording.isActive) Recording.failed(context, Failure.Other)
    Recording.failure = null
    Recording.dismissFinished()
    RecordingRecovery::class.java.getDeclaredField("tried").apply { isAccessible = true }
        .let { (it.get(RecordingRecovery) as java.util.concurrent.atomic.AtomicBoolean).set(false) }
    Recorder.root(context).deleteRecursively()
}
