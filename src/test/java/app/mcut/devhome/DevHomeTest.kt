/*
 * Tests the developer home screen reached from Settings. It covers the core version line, a demo
 * project edited with a tool then undone and redone, a video check over two bundled clips copied
 * to the cache, an AI project loaded from a StandInServer and exported, and a preview that plays
 * and stops. Each activity is built directly through Robolectric with the content set on it. The
 * metadata Robolectric's retriever reports for the cached clips is registered before every test.
 * Under Robolectric each export ends in the no-encoder message, and the tests wait for that text
 * as the outcome.
 */
package app.mcut.devhome

import android.content.Context
import android.media.MediaMetadataRetriever
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import app.mcut.DevHomeScreen
import app.mcut.R
import app.mcut.generated.A11yIds
import app.mcut.generated.ToolId
import app.mcut.account.freshAccount
import app.mcut.server.StandInServer
import app.mcut.settings.SettingsScreen
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import uniffi.mcut_ffi.coreVersion

@RunWith(RobolectricTestRunner::class)
class DevHomeTest {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * Builds an AppCompatActivity through setup and sets the content on it; the empty compose rule
     * then finds that activity.
     */
    private fun show(content: @Composable () -> Unit) {
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().setContent { content() }
    }

    /**
     * Joins every text of the tagged node, so a summary spread over several texts compares as one
     * string.
     */
    private fun text(tag: String) =
        rule.onNodeWithTag(tag).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()

    @Before
    fun setUp() {
        // What MediaMetadataRetriever reads from the bundled clips once they are copied to the cache.
        for (name in listOf("check-a.mp4", "check-b.mp4")) {
            val path = File(context.cacheDir, name).path
            // Each clip reports 1000 ms at 180 by 320, returned by the shadow retriever only for
            // these exact cache paths.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "180")
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "320")
        }
    }

    @Test
    fun developerToolsOpenFromTheSettingsPhase0Row() {
        show {
            // A flag flipped by the phase 0 row swaps Settings for the dev home within the same
            // content.
            var dev by remember { mutableStateOf(false) }
            if (dev) DevHomeScreen()
            else SettingsScreen(onBack = {}, onLanguage = {}, onCaptionsEngine = {}, onPhase0 = { dev = true },
                onAccount = {}, onAi = {})
        }
        rule.onNodeWithTag("settings.phase0").performScrollTo().performClick()
        // Substring match, because the line holds more than the bare version.
        rule.onNodeWithTag("home.coreVersion").assertTextContains(coreVersion(), substring = true)
    }

    @Test
    fun theDemoProjectTakesToolsUndoAndRedo() {
        show { DevHomeScreen() }
        rule.onNodeWithTag("home.demoButton").performClick()
        // Tools leave the semantics while mostly outside the window, so the dock is scrolled in.
        rule.onNodeWithTag("editor.toolbar").performScrollTo()
        // Summary before any edit, compared against the summary after each step.
        val demo = text("editor.summary")
        // Undo stays disabled until an edit exists.
        rule.onNodeWithTag("editor.undo").assertIsNotEnabled()
        rule.onNodeWithTag(A11yIds.tool(ToolId.AddText), useUnmergedTree = true).performScrollTo().performClick()
        val edited = text("editor.summary")
        assertNotEquals(demo, edited)
        rule.onNodeWithTag("editor.undo").assertIsEnabled().performClick()
        assertNotEquals(edited, text("editor.summary"))
        rule.onNodeWithTag("editor.undo").assertIsNotEnabled()
        rule.onNodeWithTag("editor.redo").assertIsEnabled().performClick()
        // After one edit, one undo and one redo: redo is off again and undo is on.
        rule.onNodeWithTag("editor.redo").assertIsNotEnabled()
        rule.onNodeWithTag("editor.undo").assertIsEnabled()
    }

    @Test
    fun theVideoCheckProbesTheBundledClipsAndShowsTheOutcome() {
        show { DevHomeScreen() }
        rule.onNodeWithTag("videoCheck.button").performScrollTo().performClick()
        // Robolectric has no H.264 encoder, so the export of the checked assembly is refused and
        // the refusal is what the section shows.
        rule.waitUntil(20_000) { rule.onAllNodesWithText("no H.264 encoder", substring = true).fetchSemanticsNodes().isNotEmpty() }
        // Both bundled clips were copied out with some bytes.
        assertTrue(File(context.cacheDir, "check-a.mp4").length() > 0)
        assertTrue(File(context.cacheDir, "check-b.mp4").length() > 0)
    }

    @Test
    fun theAiProjectLoadsFromTheServerAndExportsLikeTheVideoCheck() {
        val data = tmp.newFolder("server")
        // A single text clip from 0 s lasting 1 s on the text track; it is the project's only
        // clip.
        val text = JSONObject().put("id", "c1").put("kind", "text").put("track", "text").put("start", 0.0)
            .put("len", 1.0).put("text", "Hello")
        // Written where the server keeps the dev user's projects, as a one-second project of
        // revision 1 marked with origin ai.
        File(data, "users/dev/projects/ai-short.json").apply { parentFile!!.mkdirs() }.writeText(
            JSONObject().put("name", "Short").put("revision", 1).put("duration", 1.0).put("updated", 1_700_000_000_000)
                .put("origin", "ai").put("project", JSONObject().put("name", "Short").put("aspect", "9:16")
                    .put("clips", JSONArray().put(text))).toString(),
        )
        // use closes the server when the block ends, even if a wait fails.
        StandInServer(data).use { server ->
            freshAccount(context, server)
            show { DevHomeScreen() }
            rule.onNodeWithTag("aiProject.load").performScrollTo().performClick()
            rule.waitUntil(20_000) { rule.onAllNodesWithTag("aiProject.info").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithTag("aiProject.info").assertTextContains("Short", substring = true)
            rule.onNodeWithTag("aiProject.export").performScrollTo().performClick()
            // As in the video check, Robolectric's missing encoder is the outcome shown.
            rule.waitUntil(20_000) { rule.onAllNodesWithText("no H.264 encoder", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
    }

    @Test
    fun thePreviewPlaysTheCheckedAssemblyAndStops() {
        show { DevHomeScreen() }
        rule.onNodeWithTag("preview.button").performScrollTo().performClick()
        // The position only appears once playback runs; the button then reads stop, and one more
        // click turns it back to play.
        rule.waitUntil(20_000) { rule.onAllNodesWithTag("preview.position").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithTag("preview.button").assertTextContains(context.getString(R.string.preview_stop))
        rule.onNodeWithTag("preview.button").performClick()
        rule.onNodeWithTag("preview.button").assertTextContains(context.getString(R.string.preview_play))
    }
}
