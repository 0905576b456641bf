package app.mcut.record

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.NotificationManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.mcut.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uniffi.mcut_ffi.Failure

/**
 * Screen: from the sheet's Start through the consent prompt to the recording service, which goes
 * to the foreground and takes up the capture right; the screen encoder is where the host stops.
 */
@RunWith(RobolectricTestRunner::class)
class RecordScreenTest {
    @get:Rule val rule = createAndroidComposeRule<RecordActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        newProcess(app)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() = newProcess(app)

    @Test
    fun startGoesThroughConsentToTheService() {
        rule.onNodeWithTag("record.screen").performClick()
        rule.onNodeWithTag("record.start").performClick()
        val consent = shadowOf(rule.activity).nextStartedActivityForResult
        assertNotNull(consent)
        shadowOf(rule.activity).receiveResult(consent.intent, Activity.RESULT_OK, captureRight())
        rule.waitForIdle()

        val start = shadowOf(app).nextStartedService
        assertEquals(RecordService::class.java.name, start.component!!.className)
        assertEquals(RecordMode.Screen.name, start.getStringExtra("mode"))
        val service = Robolectric.buildService(RecordService::class.java, start).create().startCommand(0, 1).get()

        // The service went to the foreground on its own channel before taking up the right.
        assertTrue(shadowOf(service).lastForegroundNotificationId != 0)
        assertEquals(
            app.getString(R.string.record_title),
            app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("recording").name,
        )
        // Past the capture right the screen encoder needs a real input surface, which the host
        // doesn't give: the take fails, its notification goes and the sheet is left to say why.
        assertEquals(Recording.State.Idle, Recording.state)
        assertEquals(Failure.Other, Recording.failure)
        assertTrue(shadowOf(service).isForegroundStopped && shadowOf(service).isStoppedBySelf)
        // A take that never ran leaves no folder.
        assertTrue(Recorder.root(app).listFiles().orEmpty().isEmpty())
    }
}
