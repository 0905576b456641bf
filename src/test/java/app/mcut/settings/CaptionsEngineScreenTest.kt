/*
 * UI tests of CaptionsEngineScreen. They click tagged nodes and then poll the semantics tree,
 * because downloads run as WorkManager work on other threads. setUp must run ModelServer.reset
 * first: it clears the server's overrides and request log, releases any held latches and installs
 * a fresh WorkManager. It then restores the SYSTEM engine, turns mobile-data models off, grants
 * POST_NOTIFICATIONS and sets Wi-Fi. Downloaded files are compared byte for byte with
 * ModelServer.bytes, which serves them over local HTTP.
 */
package app.mcut.settings

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.foreground.SystemForegroundService
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class CaptionsEngineScreenTest {
    // Queued, not unconfined: WorkManager's flows emit on its own threads, and an unconfined
    // dispatcher would recompose there, beside the main thread.
    @get:Rule val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * This is a getter, so each use asks CaptionsEngine.folder again.
     */
    private val folder get() = CaptionsEngine.folder(context, "whisper-base")

    @Before
    fun setUp() {
        ModelServer.reset(context)
        CaptionsEngine.init(context)
        CaptionsEngine.choose(CaptionsEngine.SYSTEM, null)
        ModelDownloads.setCellularModels(context, false)
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        network(context, wifi = true)
    }

    /** Other tests find the defaults again. */
    @After
    fun tearDown() {
        CaptionsEngine.choose(CaptionsEngine.SYSTEM, null)
        ModelDownloads.setCellularModels(context, false)
    }

    private fun open() = show { CaptionsEngineScreen(onBack = {}) }

    // Unmerged: the failure and waiting notes sit inside the clickable model label.
    private fun count(tag: String) = rule.onAllNodesWithTag(tag, useUnmergedTree = true).fetchSemanticsNodes().size

    /**
     * waitUntil polls the condition for up to 20,000 ms, then fails the test.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(20_000, condition)

    /** whisper-base, first in the catalogue, is the first row with a download button. */
    private fun download(row: Int = 0) = rule.onAllNodesWithTag("model.download")[row].performClick()

    /**
     * The !! fails the test if the name is not a whisper-base file in the catalogue.
     */
    private fun served(name: String) = ModelServer.bytes("whisper-base/$name")!!

    @Test
    fun pickingAnEngineMakesItTheChosenOneWithItsFirstModel() {
        open()
        rule.onNodeWithTag("engine.whisper").performClick()
        assertEquals("whisper", CaptionsEngine.chosenEngine)
        assertEquals("whisper-base", CaptionsEngine.model)
    }

    @Test
    fun aDownloadFetchesEachFileFromTheServerUntilTheModelIsReady() {
        open()
        download()
        // One delete button means the model's row now counts as downloaded.
        waitFor { count("model.delete") == 1 }
        for (file in CaptionsEngine.models.first { it.id == "whisper-base" }.files) {
            assertArrayEquals(served(file.name), File(folder, file.name).readBytes())
            // Once a file is complete, its PART-suffixed file must be gone.
            assertFalse(File(folder, file.name + ModelDownloads.PART).exists())
        }
        assertTrue(CaptionsEngine.isReady(context, "whisper-base"))
        // The worker ran as a foreground service.
        val service = shadowOf(context as Application).nextStartedService
        assertEquals(SystemForegroundService::class.java.name, service?.component?.className)
    }

    @Test
    fun aDownloadGoesOnFromWhatItAlreadyKept() {
        folder.mkdirs()
        // The first 1000 bytes are kept as model.bin.part. The download must ask for bytes=1000-
        // and get back the rest, so the finished file matches the served bytes in full.
        File(folder, "model.bin.part").writeBytes(served("model.bin").copyOf(1000))
        open()
        download()
        waitFor { count("model.delete") == 1 }
        // The message shows every logged request if the range request is missing.
        assertTrue(ModelServer.requests.toString(), "whisper-base/model.bin bytes=1000-" in ModelServer.requests)
        assertArrayEquals(served("model.bin"), File(folder, "model.bin").readBytes())
    }

    @Test
    fun aRefusedFileFailsTheDownloadAndLeavesNothingBehind() {
        // For a path with a status set, ModelServer sends only that code (404 here), with no body.
        ModelServer.status["whisper-base/tokens.txt"] = 404
        open()
        download()
        waitFor { count("model.failed") == 1 }
        assertFalse(folder.exists())
    }

    @Test
    fun cancellingStopsTheDownloadAndDeletesWhatItKept() {
        val latch = CountDownLatch(1)
        // With a latch held, ModelServer writes half of model.bin and then blocks. This keeps the
        // download running while cancel is clicked.
        ModelServer.held["whisper-base/model.bin"] = latch
        open()
        download()
        // The test waits until the download has really started: a cancel button shows, a request
        // was made and the folder exists.
        waitFor { count("model.cancel") == 1 && ModelServer.requests.isNotEmpty() && folder.exists() }
        rule.onNodeWithTag("model.cancel").performClick()
        val work = WorkManager.getInstance(context)
        waitFor { work.getWorkInfosForUniqueWork(ModelDownloads.workName("whisper-base")).get().single().state == WorkInfo.State.CANCELLED }
        // Releasing the latch lets the blocked server handler finish. Four download buttons mean
        // whisper-base's row offers a download again, and its folder must be deleted.
        latch.countDown()
        waitFor { count("model.download") == 4 && !folder.exists() }
    }

    @Test
    fun deletingAReadyModelAsksFirstThenRemovesIt() {
        folder.mkdirs()
        // Writing both served files by hand makes whisper-base ready without downloading it.
        for (name in listOf("model.bin", "tokens.txt")) File(folder, name).writeBytes(served(name))
        open()
        rule.onNodeWithTag("model.delete").performClick()
        // Dismissing the confirmation must leave the model on disk.
        rule.onNodeWithTag("model.deleteCancel").performClick()
        assertTrue(folder.exists())
        rule.onNodeWithTag("model.delete").performClick()
        rule.onNodeWithTag("model.deleteConfirm").performClick()
        waitFor { count("model.delete") == 0 }
        assertFalse(folder.exists())
    }

    @Test
    fun onMobileDataAModelThatAsksWaitsForWifiUntilMobileDataIsAllowed() {
        // The network is set to mobile data, which is metered.
        network(context, wifi = false)
        open()
        // whisper-small asks before using mobile data.
        download(row = 1)
        // Choosing to wait for Wi-Fi is expected to queue the work with an UNMETERED network
        // constraint.
        rule.onNodeWithTag("model.waitWifi").performClick()
        waitFor { count("model.waiting") == 1 }
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(ModelDownloads.workName("whisper-small"))
        assertEquals(NetworkType.UNMETERED, work.get().single().constraints.requiredNetworkType)
        // Turning on mobile-data models is expected to let the waiting download finish on mobile
        // data.
        rule.onNodeWithTag("settings.cellularModels").performSemanticsAction(SemanticsActions.OnClick)
        assertTrue(CaptionsEngine.cellularModels)
        waitFor { count("model.delete") == 1 }
        assertTrue(CaptionsEngine.isReady(context, "whisper-small"))
    }
}
