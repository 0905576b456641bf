/*
 * Tests of the stop path set Recording's state directly, with no real take running. One presses
 * Stop on the sheet and reads the started service's intent from the shadow application. The other
 * checks that Recording.stop sends nothing while saving, and that the service leaves state alone
 * on a STOP with no take. newProcess runs on both sides so the shared state doesn't carry between
 * tests.
 */
package app.mcut.record

import android.app.Application
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.mcut.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Stop: the sheet's Stop reaches the recording service as its STOP action. */
@RunWith(RobolectricTestRunner::class)
class RecordStopTest {
    /**
     * RecordActivity shows the sheet; the Stop button is found by its label string.
     */
    @get:Rule val rule = createAndroidComposeRule<RecordActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = newProcess(app)

    @After
    fun tearDown() = newProcess(app)

    @Test
    fun stopOnTheSheetReachesTheService() {
        // What the service reports while a take runs.
        Recording.running(app, RecordMode.Screen, false, 3.0, false)
        rule.onNodeWithText(app.getString(R.string.record_stop)).performClick()

        // Takes the oldest started-service intent from the shadow's queue.
        val stop = shadowOf(app).nextStartedService
        assertEquals("app.mcut.record.STOP", stop.action)
        assertEquals(RecordService::class.java.name, stop.component!!.className)
    }

    @Test
    fun stopWhileSavingOrIdleSendsNothing() {
        // Saving counts as not running, so Stop must not reach the service.
        Recording.saving(RecordMode.Screen, 3.0)
        Recording.stop(app)
        assertNull(shadowOf(app).nextStartedService)
        // A service that gets STOP with no take running has nothing to end.
        val service = Robolectric.buildService(RecordService::class.java).create().get()
        service.onStartCommand(android.content.Intent("app.mcut.record.STOP"), 0, 1)
        // The state must still be the same Saving value, so a STOP with no take running doesn't
        // reset it to Idle.
        assertEquals(Recording.State.Saving(RecordMode.Screen, 3.0), Recording.state)
    }
}
