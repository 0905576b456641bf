/*
 * Tests the captions sheet against Robolectric's shadow speech recognizer, starting from a project
 * with one three-second video, the sheet on screen and a captions run already begun. Each test
 * then feeds the recognizer a result or an error and checks the caption lines the engine holds
 * afterwards. setUp must answer the recognizer's support query twice before the run listens: once
 * for the sheet's language list, and again when Start begins the run. Results turn into lines
 * after the trigger returns, so the tests poll with waitFor rather than relying on one idle.
 */
package app.mcut.editor.export

import android.app.Application
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.speech.RecognitionPart
import android.speech.RecognitionSupport
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.mcut.ProjectStore
import app.mcut.editor.CaptionsSheet
import app.mcut.editor.EditorModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import uniffi.mcut_ffi.NewMedia

/** Auto captions: the phone's recognizer hears the edit, and its words become caption clips. */
@RunWith(RobolectricTestRunner::class)
class CaptionsSheetTest {
    /**
     * An empty rule launches no activity; setUp builds one and sets the sheet as its content so
     * the rule's finders can reach it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var model: EditorModel
    /**
     * A support reply with en-US installed on the device; the same reply answers both support
     * rounds.
     */
    private val english = RecognitionSupport.Builder().setInstalledOnDeviceLanguages(listOf("en-US")).build()

    /**
     * Looked up afresh at each use, so it reaches whichever recognizer was created last.
     */
    private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    @Before
    fun setUp() {
        ShadowSpeechRecognizer.setIsOnDeviceRecognitionAvailable(true)
        val store = ProjectStore.get(app)
        // The media lasts 3.0 seconds at 1080 by 1920; the second test counts its expected audio
        // bytes from these three seconds.
        val id = store.create("Talk", "9:16", listOf(NewMedia("video", "file", "talk.mp4", 3.0, 1080u, 1920u, true)))
        model = EditorModel(app, store, id)
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { Column { CaptionsSheet(model) } }
        // Idling lets the sheet compose and create its recognizer before the first support reply
        // is triggered.
        compose.waitForIdle()
        // The language list: the on-device recognizer has English.
        recognizer().triggerSupportResult(english)
        compose.waitForIdle()
        // Start begins the run, whose own support query is answered right after.
        compose.onNodeWithTag("captions.start").performClick()
        // The run asks again whether English is on the device, then listens.
        recognizer().triggerSupportResult(english)
        compose.waitForIdle()
    }

    @After
    fun tearDown() = model.close()

    @Test
    fun recognizedWordsBecomeCaptionClips() {
        recognizer().triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("hello caption world"))
        })
        // Polls for up to 30 seconds, idling the main looper between checks, until the result has
        // become caption lines.
        waitFor { model.engine.captionLines().isNotEmpty() }

        // The lines are joined with spaces, so the check holds however the words are split across
        // lines.
        assertEquals("hello caption world", model.engine.captionLines().joinToString(" ") { it.text })
    }

    @Test
    fun theRecognizerHearsTheEditAndTimedWordsMakeOneLine() {
        // The edit's three seconds of sound, as the recognizer takes it: 16 kHz mono, 16 bits.
        val pipe = recognizer().lastRecognizerIntent.getParcelableExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, ParcelFileDescriptor::class.java)
        // Robolectric's pipe is a file, read to its end: the feeder is let finish writing first.
        Thread.getAllStackTraces().keys.filter { it.name == "mcut-captions" }.forEach { it.join(30_000) }
        // Three seconds at 16,000 samples a second, one channel of 2 bytes each: 3 × 16000 × 2 =
        // 96,000 bytes.
        assertEquals(3 * 16000 * 2, ParcelFileDescriptor.AutoCloseInputStream(pipe).use { it.readBytes() }.size)
        // Words timed by their starts only, all said within a second and a half.
        val words = listOf("one" to 0L, "two" to 500L, "three" to 1000L, "four" to 1400L)
        recognizer().triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("one two three four"))
            // Each part carries only a start time: 0, 500, 1000 and 1400 ms. All fall within 1.5
            // seconds, which this test expects to give a single line.
            putParcelableArrayList(SpeechRecognizer.RECOGNITION_PARTS,
                ArrayList(words.map { (word, ms) -> RecognitionPart.Builder(word).setTimestampMillis(ms).build() }))
        })
        waitFor { model.engine.captionLines().isNotEmpty() }

        assertEquals(listOf("one two three four"), model.engine.captionLines().map { it.text })
    }

    @Test
    fun silenceMakesNoCaptionsAndSaysSo() {
        // ERROR_NO_MATCH is the recognizer's answer when it hears no words.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        compose.waitForIdle()

        compose.onNodeWithTag("captions.none").assertExists()
        // Zero lines: the error added no caption clips.
        assertEquals(0, model.engine.captionLines().size)
    }
}
