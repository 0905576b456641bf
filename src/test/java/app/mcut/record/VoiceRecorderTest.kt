/*
 * Tests VoiceRecorder, which starts recording when it is constructed. After a wait, finish(target,
 * skip) writes the take to target and returns its length in seconds. If too little is left after
 * the skip, it returns null and writes nothing. setUp calls playTone and passThroughAac before
 * each test.
 */
package app.mcut.record

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Voiceover: the microphone to scratch PCM, then AAC in an .m4a on finish. */
@RunWith(RobolectricTestRunner::class)
class VoiceRecorderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        playTone()
        passThroughAac()
    }

    @Test
    fun voiceoverIsEncodedIntoTheTarget() {
        val target = File(context.cacheDir, "voice/take.m4a")
        val voice = VoiceRecorder(context)
        // The test sleeps minVoiceoverSeconds plus 0.4 s, so the take is still at least the
        // minimum after the 0.1 s skip passed to finish.
        Thread.sleep(((recordSettings.minVoiceoverSeconds + 0.4) * 1000).toLong())
        // The second argument is the time skipped at the start. That is why the returned length
        // must be below voice.seconds.
        val seconds = voice.finish(target, 0.1)
        assertNotNull(seconds)
        assertTrue(target.length() > 0)
        // What was skipped at the start isn't in the take.
        assertTrue(seconds!! >= recordSettings.minVoiceoverSeconds && seconds < voice.seconds)
        // The scratch PCM is gone.
        assertEquals(0, File(context.noBackupFilesDir, "voiceover").listFiles()!!.size)
    }

    @Test
    fun tooShortATakeIsDropped() {
        val target = File(context.cacheDir, "voice/short.m4a")
        val voice = VoiceRecorder(context)
        Thread.sleep(100)
        // After only 100 ms, a skip of minVoiceoverSeconds + 10 leaves nothing that reaches the
        // minimum. finish returns null and creates no target.
        assertNull(voice.finish(target, recordSettings.minVoiceoverSeconds + 10))
        assertFalse(target.exists())
    }
}
