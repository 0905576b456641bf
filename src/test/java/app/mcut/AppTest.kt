package app.mcut

import android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
import android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE
import android.content.ComponentCallbacks2.TRIM_MEMORY_MODERATE
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.media.MediaMetadataRetriever
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.lifecycle.Lifecycle
import app.mcut.account.Account
import app.mcut.account.Sync
import app.mcut.editor.Exports
import app.mcut.picker.GalleryRows
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import app.mcut.server.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import org.robolectric.RobolectricTestRunner
import org.mockito.Mockito.mockStatic
import org.mockito.Mockito.times
import uniffi.mcut_ffi.releaseSpeechModels

/** The app from its start: MainActivity, McutApp's route stack and the launch requests. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * An empty rule, because each test launches its own activity; the rule is used only to find
     * and wait on Compose nodes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Built anew in setup for each test and closed after it.
     */
    private lateinit var server: StandInServer

    @Before
    fun pointAtTheStandInServer() {
        // The server must exist before Account is pointed at its url below.
        server = StandInServer(tmp.newFolder("server"))
        Account.init(context)
        Account.changeServer(server.url)
        // Clears any launch request an earlier test left behind, since AppLaunch.request outlives
        // a single activity.
        AppLaunch.request = null
        // What the manifest's startup provider does in the app.
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
    }

    @After
    fun stopServer() = server.close()

    /**
     * Defaults to a plain MainActivity start; callers pass intents with an action or extra to pick
     * the first screen.
     */
    private fun launch(intent: Intent = Intent(context, MainActivity::class.java)) =
        ActivityScenario.launch<MainActivity>(intent)

    /**
     * Scrolls first so that rows below the visible area can be clicked; runCatching lets the click
     * go ahead when the scroll fails, such as for a node outside any scrollable parent.
     */
    private fun tap(tag: String) = compose.onNodeWithTag(tag).apply { runCatching { performScrollTo() } }.performClick()
    private fun shows(tag: String) = compose.onNodeWithTag(tag).assertExists()
    /**
     * Presses back through the activity's dispatcher, then waits for idle so the next check sees
     * the screen that results.
     */
    private fun back(scenario: ActivityScenario<MainActivity>) {
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    @Test
    fun everyRouteOpensFromHomeAndBackReturns(): Unit = launch().use { scenario ->
        shows("home.newProject")
        tap("home.settings")
        // Each settings row must open its screen, and back must return to the settings list, which
        // is checked through its language row.
        for ((row, screen) in listOf(
            "settings.language" to "language.system",
            "settings.captionsEngine" to "settings.cellularModels",
            "settings.account" to "account.devSignIn",
            "settings.ai" to "ai.apiKey",
        )) {
            tap(row)
            shows(screen)
            back(scenario)
            shows("settings.language")
        }
        // The phase0 row leads to a screen that shows the core version.
        tap("settings.phase0")
        shows("home.coreVersion")
        // The first back returns to settings and the second returns home.
        back(scenario)
        back(scenario)
        tap("home.ai")
        // The AI screen takes home's place, so home's node is gone until back is pressed.
        compose.onNodeWithTag("home.newProject").assertDoesNotExist()
        back(scenario)
        shows("home.newProject")
    }

    @Test
    fun theRouteStackIsRestoredAfterARecreationButDevHomeIsNot(): Unit = launch().use { scenario ->
        tap("home.settings")
        tap("settings.language")
        // Recreation keeps the route stack, so the language screen is still showing.
        scenario.recreate()
        shows("language.system")
        back(scenario)
        tap("settings.phase0")
        shows("home.coreVersion")
        // The phase0 screen is not kept across recreation, so the activity comes back on settings.
        scenario.recreate()
        shows("settings.language")
    }

    @Test
    fun launcherActionsAndShortcutsOpenWhatTheyName() {
        // The action string alone selects the screen opened at start.
        launch(Intent(context, MainActivity::class.java).setAction("app.mcut.action.RECORD_SCREEN")).use {
            shows("record.screen")
        }
        val shortcut = Intent(context, MainActivity::class.java).putExtra(AppLaunch.EXTRA_SHORTCUT, "newProject")
        // buildActivity keeps a controller, so the test can send a later intent to this same
        // running activity.
        val controller = Robolectric.buildActivity(MainActivity::class.java, shortcut).setup()
        // The newProject shortcut opens the picker.
        shows("picker.close")
        // A launch aimed at the running activity arrives through onNewIntent.
        controller.newIntent(Intent(context, MainActivity::class.java).setAction("app.mcut.action.RECORD_AUDIO"))
        shows("record.audio")
        // An activity built through the controller is not closed by use, so it is taken down by
        // hand.
        controller.pause().stop().destroy()
    }

    /** A video in the gallery, handed in as the mcutNewProjectWith extra. */
    private fun handedInVideo(): Pair<Uri, Intent> {
        // media.clip is the uri that this helper hands in below.
        val media = GalleryRows.install(context)
        // What the retriever reads from a video file.
        ShadowMediaMetadataRetriever.addMetadata(
            DataSource.toDataSource(context, media.clip), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes",
        )
        // The extra carries the clip as a uri string.
        return media.clip to Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_NEW_PROJECT_WITH, media.clip.toString())
    }

    /**
     * Opening the editor can take a while, so this waits up to ten seconds for its close button to
     * exist.
     */
    private fun waitForEditor() =
        compose.waitUntil(10_000) { compose.onAllNodesWithTag("editor.close").fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aHandedInVideoStartsANewProjectInTheEditor() {
        val (clip, intent) = handedInVideo()
        val store = ProjectStore.get(context)
        // Project ids taken before launch, so the new project can be found by difference.
        val before = store.ids().toSet()
        launch(intent).use {
            waitForEditor()
            // single() fails unless exactly one project was created.
            val id = (store.ids() - before).single()
            // The new project's media must be exactly the handed-in clip, by reference.
            assertEquals(listOf(clip.toString()), GalleryRows.projectMedia(store, id).map { it.getString("reference") })
        }
    }

    @Test
    fun aLaunchWhileAnOpenEditorExportsAsksFirst() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, handedInVideo().second).setup()
        waitForEditor()
        // With an export marked as running, a launch that would leave the editor must ask first.
        Exports.running = true
        try {
            controller.newIntent(Intent(context, MainActivity::class.java).setAction("app.mcut.action.RECORD_AUDIO"))
            // Keeping the export going leaves the editor open.
            tap("export.keepGoing")
            shows("editor.close")
            controller.newIntent(Intent(context, MainActivity::class.java).setAction("app.mcut.action.RECORD_AUDIO"))
            // Stopping the export lets the audio recording launch go ahead.
            tap("export.stopConfirm")
            shows("record.audio")
        } finally {
            // Reset so that other tests do not see a running export.
            Exports.running = false
            controller.pause().stop().destroy()
        }
    }

    @Test
    fun syncRunsOnlyWhileTheAppIsStarted(): Unit = launch().use { scenario ->
        compose.waitForIdle()
        // Sync is active once the activity has started and settled.
        assertTrue(Sync.active)
        // Moving back to CREATED stops the activity, and sync must stop with it.
        scenario.moveToState(Lifecycle.State.CREATED)
        assertFalse(Sync.active)
    }

    @Suppress("DEPRECATION")
    @Test
    fun onlyRealMemoryPressureReleasesTheSpeechModels(): Unit = launch().use { scenario ->
        scenario.onActivity { activity ->
            mockStatic(Class.forName("uniffi.mcut_ffi.Mcut_ffiKt")).use { core ->
                for (level in listOf(TRIM_MEMORY_RUNNING_MODERATE, TRIM_MEMORY_UI_HIDDEN, TRIM_MEMORY_BACKGROUND)) activity.onTrimMemory(level)
                // The moderate running, UI hidden and background levels must not touch any of the
                // core's static functions.
                core.verifyNoInteractions()
                // The four heavier levels must each release the speech models once, so four calls
                // in total.
                for (level in listOf(TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_RUNNING_CRITICAL, TRIM_MEMORY_MODERATE, TRIM_MEMORY_COMPLETE)) activity.onTrimMemory(level)
                core.verify({ releaseSpeechModels() }, times(4))
            }
        }
    }
}
