package app.mcut.record

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uniffi.mcut_ffi.Failure

/**
 * Sound: the microphone's data through PcmCapture and AacEncoder into a gallery entry in Music/mcut.
 * A take started through the service stops where the host refuses the playback capture.
 */
@RunWith(RobolectricTestRunner::class)
class RecordSoundTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var store: FakeMediaStore

    @Before
    fun setUp() {
        newProcess(context)
        store = FakeMediaStore.install()
        playTone()
        passThroughAac()
    }

    @Test
    fun microphoneTakeIsSavedAsM4aInMusic() {
        val folder = File(Recorder.root(context), "take-1").apply { mkdirs() }
        // The shadowed recorder reports its frames from time 0, so the clock starts there too.
        val clock = RecordingClock(start = 0L)
        val capture = PcmCapture.microphone(File(folder, "mic.pcm"), clock)
        Thread.sleep(400)
        val mic = capture.stop()
        assertTrue(mic!!.length() > 0)

        val saved = RecordingWriter.save(
            context, Captured(RecordMode.Audio, 0.4, null, null, mic, folder), RecordDoor.SoundPicker,
        )

        val row = store.rows.getValue(saved.id)
        assertEquals(RecordingWriter.SOUND_FOLDER, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals(0, row.getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        assertTrue(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(".m4a"))
        assertTrue(store.file(saved.id).length() > 0)
        assertTrue(saved.hasAudio && saved.seconds > 0.2)
        // The gallery holds it now, so the take's folder is gone.
        assertFalse(folder.exists())
    }

    @Test
    fun serviceTakeStopsWhereTheHostRefusesPlaybackCapture() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val start = RecordService.startIntent(context, Activity.RESULT_OK, captureRight(), RecordMode.Audio, true)
        val service = Robolectric.buildService(RecordService::class.java, start).create().startCommand(0, 1).get()
        // The sound other apps play comes through an audio policy the host won't register.
        assertEquals(Recording.State.Idle, Recording.state)
        assertEquals(Failure.Other, Recording.failure)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(Recorder.root(context).listFiles().orEmpty().isEmpty())
    }

    @Test
    fun takeWithoutSoundIsNothingAndLeavesNoFolder() {
        val folder = File(Recorder.root(context), "take-2").apply { mkdirs() }
        val result = runCatching {
            RecordingWriter.save(context, Captured(RecordMode.Audio, 1.0, null, null, null, folder), RecordDoor.Home)
        }
        assertTrue(result.exceptionOrNull() is NothingRecorded)
        assertTrue(store.rows.isEmpty())
        assertFalse(folder.exists())
    }
}
