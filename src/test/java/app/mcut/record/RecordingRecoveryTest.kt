/*
 * Tests the recovery of takes left in the recorder's root folder. Each test lays out take folders
 * on disk, calls RecordingRecovery.retryOnce, and waits with settle until Recording publishes a
 * result. It then checks three things: the rows in the fake media store, Recording's finished,
 * unclaimed and failure values, and which folders are still there. setUp runs newProcess and
 * passThroughAac before every test.
 */
package app.mcut.record

import android.content.Context
import android.media.MediaFormat
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.mcut_ffi.Failure

/** Recovery: a take a killed process left is saved again once; a broken one becomes a failure. */
@RunWith(RobolectricTestRunner::class)
class RecordingRecoveryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    @Before
    fun setUp() {
        newProcess(context)
        passThroughAac()
    }

    /** A sound take as a killed process leaves it: the PCM and its manifest. */
    private fun leftTake(name: String): File {
        val folder = File(Recorder.root(context), name).apply { mkdirs() }
        // The file gets RECORD_RATE * FRAME_BYTES bytes of a repeating 0..6 pattern, so it is not
        // empty.
        val mic = File(folder, "mic.pcm").apply { writeBytes(ByteArray(RECORD_RATE * FRAME_BYTES) { (it % 7).toByte() }) }
        // The manifest records StopReason.LowSpace, so the recovery test can check that the stop
        // reason comes back unchanged.
        Captured(RecordMode.Audio, 1.0, null, null, mic, folder, StopReason.LowSpace).write()
        return folder
    }

    @Test
    fun leftTakeIsSavedAgainAndOffered() {
        val store = FakeMediaStore.install()
        val left = leftTake("take-1")

        RecordingRecovery.retryOnce(context)
        // retryOnce is not assumed to be done when it returns, so the test waits until
        // Recording.finished is set before it checks anything.
        settle { Recording.finished != null }

        // The !! fails the test if recovery published no unclaimed recording.
        val recovered = Recording.unclaimed!!
        assertEquals(RecordMode.Audio, recovered.mode)
        assertEquals(RecordDoor.Home, recovered.door)
        // The reason the take stopped survives the kill.
        assertEquals(StopReason.LowSpace, recovered.stopReason)
        val row = store.rows.getValue(recovered.id)
        // An audio take is expected to get a gallery row under SOUND_FOLDER, and its stored file
        // must not be empty.
        assertEquals(RecordingWriter.SOUND_FOLDER, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertTrue(store.file(recovered.id).length() > 0)
        // Once the take is saved, its folder in the recorder root is gone.
        assertFalse(left.exists())
    }

    @Test
    fun takeInUseIsLeftAndOldUnfinishedOneRemoved() {
        val store = FakeMediaStore.install()
        val live = leftTake("take-live").also { Recorder.inUse.add(it) }
        val unfinished = File(Recorder.root(context), "take-old").apply { mkdirs() }
        // The folder has a 4-byte mic.pcm and no manifest, and it is backdated by 2 * 3_600_000 =
        // 7,200,000 ms, which is two hours. Both the file and the folder are backdated.
        File(unfinished, "mic.pcm").apply { writeBytes(ByteArray(4)); setLastModified(System.currentTimeMillis() - 2 * 3_600_000) }
        unfinished.setLastModified(System.currentTimeMillis() - 2 * 3_600_000)
        // take-new is empty but was modified just now, and it is expected to be kept.
        val fresh = File(Recorder.root(context), "take-new").apply { mkdirs() }

        RecordingRecovery.retryOnce(context)
        settle { !unfinished.exists() }
        // The short sleep gives recovery time to do anything more after the removal, before the
        // test checks that the other folders and the store were left alone.
        Thread.sleep(100)

        assertTrue(live.exists() && fresh.exists())
        assertFalse(unfinished.exists())
        assertTrue(store.rows.isEmpty())
        Recorder.inUse.remove(live)
    }

    @Test
    fun takeThatCantBeSavedIsReportedAndKept() {
        val store = FakeMediaStore.install()
        // A screen take whose frames are missing from its folder.
        val folder = File(Recorder.root(context), "take-broken").apply { mkdirs() }
        val format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1080, 1920)
        // screen.frames is never created, so the manifest points to frames that do not exist.
        val frames = EncodedFrames(File(folder, "screen.frames"))
        Captured(RecordMode.Screen, 2.0, ScreenCapture.Result(frames, format, 60, 0, 1_000_000, 1080, 1920), null, null, folder).write()

        RecordingRecovery.retryOnce(context)
        settle { Recording.failure != null }

        // A take that cannot be saved publishes Failure.Other and no finished recording.
        assertNull(Recording.finished)
        assertEquals(Failure.Other, Recording.failure)
        // The pending gallery entry is taken back, and the take is kept for a later try.
        assertTrue(store.rows.isEmpty())
        assertTrue(folder.exists())
    }
}
