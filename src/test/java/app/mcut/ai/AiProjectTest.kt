/*
 * Runs AiProjectScreen against a server seeded with an AI-made project and two undo steps by the
 * AI. setUp signs in and installs a gallery provider, disk stats, the notification permission and
 * a shadowed AVC encoder. It also forces CPU export, so that an export can start and run under
 * Robolectric. One test checks that the screen pulls the server copy into the store. It also
 * checks undoing from a chosen step, redoing, and going on to the editor. The other test checks
 * that back during an export asks first, only stops the export, and leaves on later presses.
 */
package app.mcut.ai

import android.Manifest
import android.app.Application
import android.content.Context
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Environment
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.mcut.ProjectStore
import app.mcut.R
import app.mcut.account.Account
import app.mcut.account.Sync
import app.mcut.account.freshAccount
import app.mcut.account.show
import app.mcut.editor.Exporter
import app.mcut.editor.Exports
import app.mcut.editor.export.DescriptorMuxer
import app.mcut.editor.export.TestGallery
import app.mcut.server.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowStatFs

/** The AI project screen, over the AI-made project the stand-in server holds. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [DescriptorMuxer::class])
class AiProjectTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StandInServer
    private lateinit var store: ProjectStore

    @Before
    fun setUp() {
        server = seededServer(tmp.newFolder("server"))
        store = freshAccount(context, server)
        runBlocking { Account.devSignIn() }
        Robolectric.setupContentProvider(TestGallery::class.java, MediaStore.AUTHORITY)
        // Registers 1 shl 20, that is 1,048,576, total, free and available blocks for external
        // storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 20, 1 shl 20)
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A single encoder is listed, taking YUV420 flexible input up to 4096x4096.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                    .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4096, 4096))
                    .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
                    // A level that takes the 1080p the AI project exports at.
                    .setProfileLevels(arrayOf(CodecProfileLevel().apply { profile = CodecProfileLevel.AVCProfileHigh; level = CodecProfileLevel.AVCLevel52 }))
                    .build(),
            ).build(),
        )
        // The encoder passes the first bytes of each 1080p frame through.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1 shl 23, 64) { input, output ->
            while (output.hasRemaining() && input.hasRemaining()) output.put(input.get())
        })
        // forceCpu is reset in tearDown so that other tests keep the default path.
        Exporter.forceCpu = true
    }

    @After
    fun tearDown() {
        Exporter.forceCpu = false
        // Turning Sync off stops background rounds before the server closes.
        Sync.active = false
        server.close()
    }

    /**
     * Waits for exactly n tagged nodes, so it can also wait for them to drop to zero.
     */
    private fun waitFor(tag: String, n: Int = 1) =
        compose.waitUntil(WAIT) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().size == n }

    private fun click(tag: String) = compose.onNodeWithTag(tag).performClick()

    @Test
    fun theServerCopyShowsTheAiStepsToUndoFromAndRedo() {
        var edited = false
        show { AiProjectScreen(store, AI_PROJECT, onBack = {}, onEdit = { edited = true }) }
        // Two undo rows mean the screen has pulled and loaded the server copy.
        waitFor("ai.undoStep", 2)
        compose.onNodeWithText(context.getString(R.string.ai_by, "Claude")).assertExists()
        // The server's copy is now the local project, at the server's revision.
        assertTrue(store.exists(AI_PROJECT))
        assertEquals(2L, store.syncRecord(AI_PROJECT)!!.revision)
        // Newest first: undoing from the second step takes both back.
        compose.onAllNodesWithTag("ai.undoStep")[1].performClick()
        click("ai.undoConfirm")
        // No AI steps are left after the confirm; redo then brings one back.
        waitFor("ai.undoStep", 0)
        click("editor.redo")
        waitFor("ai.undoStep", 1)
        click("ai.edit")
        compose.waitUntil(WAIT) { edited }
    }

    @Test
    fun backDuringAnExportAsksFirstAndOnlyStopsIt() {
        var left = false
        val activity: AppCompatActivity = show { AiProjectScreen(store, AI_PROJECT, onBack = { left = true }, onEdit = {}) }
        // System back, once the screen has caught up with what happened before.
        val back = { compose.waitForIdle(); compose.runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() } }
        waitFor("ai.export")
        click("ai.export")
        // The seeded project runs 303 seconds, so the export is still running when back is
        // pressed.
        compose.waitUntil(WAIT) { Exports.running }
        back()
        // The first back opens a confirm instead of leaving; confirming stops the export and keeps
        // the screen.
        click("export.stopConfirm")
        compose.waitUntil(WAIT) { !Exports.running }
        assertFalse(left)
        // Back closes the stopped export's sheet, then leaves.
        back()
        compose.waitForIdle()
        assertFalse(left)
        back()
        compose.waitUntil(WAIT) { left }
    }

    private companion object {
        /**
         * Ten seconds, in milliseconds, for every wait in this class.
         */
        const val WAIT = 10_000L
    }
}
