/*
 * Checks that SoundRecordings.list returns only the audio rows whose relative path is Music/mcut/.
 * DURATION is turned from milliseconds into seconds, and DATE_ADDED from seconds into
 * milliseconds. The rows are inserted through the content resolver into the installed
 * FakeMediaStore.
 */
package app.mcut.record

import android.content.ContentValues
import android.content.Context
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sound-recording list the editor's sound picker offers: mcut's own folder only. */
@RunWith(RobolectricTestRunner::class)
class SoundRecordingsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun listsOnlyMcutsRecordingsWithTheirLengthAndTime() {
        val store = FakeMediaStore.install()
        val audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        fun add(path: String, ms: Long, added: Long) = context.contentResolver.insert(audio, ContentValues().apply {
            put(MediaStore.Audio.Media.RELATIVE_PATH, path)
            put(MediaStore.Audio.Media.DURATION, ms)
            put(MediaStore.Audio.Media.DATE_ADDED, added)
        })!!
        // Only this row is under Music/mcut/. The second row, under Music/other/, must be left out
        // of the list.
        val mine = add("Music/mcut/", 2500, 1_700_000_000)
        add("Music/other/", 1000, 1_700_000_100)

        val list = SoundRecordings.list(context)

        assertEquals(1, list.size)
        assertEquals(mine, list[0].uri)
        // 2500 ms of DURATION becomes 2.5 seconds.
        assertEquals(2.5, list[0].seconds, 0.0)
        // A DATE_ADDED of 1_700_000_000 seconds becomes 1_700_000_000_000 ms.
        assertEquals(1_700_000_000_000, list[0].takenMs)
        // Listing leaves both rows in the store.
        assertEquals(2, store.rows.size)
    }
}
