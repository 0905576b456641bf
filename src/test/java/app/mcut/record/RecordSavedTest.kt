/*
 * Compose tests set the process-wide Recording state directly, then render RecordSavedPresenter
 * inside RecordActivity and press the card's buttons. newProcess runs before and after each test,
 * because Recording's state and the recordings folder outlive a single test within the process.
 * One test follows a recovered finished take to a new project through the callback. The other
 * shows a recovery failure until Done clears it.
 */
package app.mcut.record

import android.app.Application
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.mcut.ProjectStore
import app.mcut.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.mcut_ffi.Failure

/** The saved card: New project from a screen recording opens a project holding it; the failed card. */
@RunWith(RobolectricTestRunner::class)
class RecordSavedTest {
    /**
     * The launched activity only hosts the content; each test replaces that content with
     * setContent.
     */
    @get:Rule val rule = createAndroidComposeRule<RecordActivity>()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * Clears any take, failure, finished card or recovery flag that an earlier test left behind.
     */
    @Before
    fun setUp() = newProcess(app)

    @After
    fun tearDown() = newProcess(app)

    @Test
    fun newProjectFromTheSavedCard() {
        val store = ProjectStore.get(app)
        // Set by the presenter's open callback with the new project's id.
        var opened: String? = null
        // The take is recorded with stop reason LimitReached, which is what puts the stop-reason
        // line on the card.
        Recording.recovered(FinishedRecording(RecordMode.Screen, 7, 4.0, 1080, 1920, true, RecordDoor.Home, StopReason.LimitReached))
        rule.activity.setContent { RecordSavedPresenter(store) { opened = it } }

        rule.onNodeWithTag("record.stopReason").assertExists()
        rule.onNodeWithText(app.getString(R.string.record_new_project)).performClick()
        // Waits up to 5 s for the callback rather than assuming it ran during the click.
        rule.waitUntil(5_000) { opened != null }

        assertTrue(store.exists(opened!!))
        // The new project must hold something, not just exist as an empty folder.
        assertTrue(store.load(opened!!).isNotEmpty())
        // The card leaves once the project exists, so it can't make a second one.
        rule.waitUntil(5_000) { rule.onAllNodesWithTag("record.stopReason").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun failedCardShowsTheReasonUntilDone() {
        // With no finished take, only the failed card can show.
        Recording.recoveryFailed(Failure.NoSpace)
        rule.activity.setContent { RecordSavedPresenter(ProjectStore.get(app)) {} }

        rule.onNodeWithText(app.getString(R.string.record_failed_title)).assertExists()
        rule.onNodeWithTag("sheet.done").performClick()
        rule.waitForIdle()
        // Done must clear the shared failure itself, not just hide the card, or the card would
        // show again on the next render.
        assertNull(Recording.failure)
        assertEquals(0, rule.onAllNodesWithText(app.getString(R.string.record_failed_title)).fetchSemanticsNodes().size)
    }
}
