/*
 * Drives an export from the export sheet's Start through to a MediaStore entry under Robolectric.
 * TestGallery stands in on MediaStore's authority, DescriptorMuxer writes muxed samples into the
 * gallery's descriptor, and a shadow AVC encoder copies input bytes straight to its output. setUp
 * registers free space, grants the notification permission, adds the encoder to the codec list and
 * forces the CPU path. tearDown resets forceCpu and closes the engine. Each test opens the sheet
 * through openSheet, presses a tagged button and polls the controller's phase; the cases are a
 * finished export, an encoder failure followed by a retry, and too little space.
 */
package app.mcut.editor.export

import android.Manifest
import android.app.Application
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.mcut.R
import app.mcut.editor.ExportController
import app.mcut.editor.ExportService
import app.mcut.editor.ExportSheet
import app.mcut.editor.Exporter
import app.mcut.editor.MediaResolver
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowStatFs
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.FrameFormat

/** Export: from the export sheet's Start, on the CPU path, to a published gallery entry. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DescriptorMuxer::class])
class ExportSheetTest {
    /**
     * An empty rule; openSheet builds the activity that hosts the sheet.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Assigned in setUp, where the provider is registered.
     */
    private lateinit var gallery: TestGallery
    /**
     * One text item at time 0 gives the exported frames something drawn; the first test renders
     * this engine's frame to compare bytes.
     */
    private val engine = Engine("Export", "9:16").also { it.addTextAt("Hello", 0.0) }
    /** Whether the encoder fails on its input. */
    @Volatile
    private var broken = false

    @Before
    fun setUp() {
        // Registering the provider on MediaStore.AUTHORITY makes content resolver calls to
        // MediaStore URIs reach TestGallery.
        gallery = Robolectric.setupContentProvider(TestGallery::class.java, MediaStore.AUTHORITY)
        // The total, free and available block counts are each 1 shl 20 = 1,048,576.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 20, 1 shl 20)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The codec list gains one AVC encoder up to 4096 by 4096, High profile at level 5.2,
        // taking flexible YUV420 input.
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                    .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4096, 4096))
                    .setProfileLevels(arrayOf(CodecProfileLevel().apply {
                        profile = CodecProfileLevel.AVCProfileHigh
                        level = CodecProfileLevel.AVCLevel52
                    }))
                    .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build(),
            ).build(),
        )
        // The encoder passes the first bytes of each frame through, so the file stays small.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(1 shl 21, 64) { input, output ->
            check(!broken) { "the encoder stopped" }
            // Bytes are copied one at a time until either buffer runs out. With a 64-byte output
            // buffer, each encoded sample holds at most the first 64 bytes of its input frame.
            while (output.hasRemaining() && input.hasRemaining()) output.put(input.get())
        })
        // forceCpu is set through Exporter, not on an instance, so tearDown must reset it to keep
        // later tests off this path.
        Exporter.forceCpu = true
    }

    @After
    fun tearDown() {
        Exporter.forceCpu = false
        engine.close()
    }

    /**
     * Builds the controller the way opening the sheet does, prepare(false) and then a resolution,
     * before showing the sheet.
     */
    private fun openSheet(): ExportController {
        val controller = ExportController(app, engine, MediaResolver(app))
        // What opening the sheet does (EditorModel.openExport).
        controller.prepare(false)
        controller.chooseResolution("480p")
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { ExportSheet(controller) {} }
        return controller
    }

    @Test
    fun exportFromTheSheetEndsInAGalleryEntry() {
        val controller = openSheet()

        compose.onNodeWithTag("export.start").performClick()
        // The Start click starts ExportService, checked by the class name of the next started
        // service.
        assertEquals(ExportService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        waitFor { controller.phase is ExportController.Phase.Done }

        val result = (controller.phase as ExportController.Phase.Done).result
        assertTrue(result.savedToGallery)
        val bytes = app.contentResolver.openInputStream(result.galleryUri!!)!!.use { it.readBytes() }
        assertTrue(bytes.isNotEmpty())
        // The size the result reports matches the length of the file read back through the gallery
        // URI.
        assertEquals(result.bytes, bytes.size.toLong())
        // The encoder passed on the start of the first frame: the engine's own, at the export's size.
        val frame = engine.renderPreview(0.0, emptyList(), result.width.toUInt(), result.height.toUInt(), FrameFormat.I420)
        // The encoder passes frame bytes through and the muxer writes samples raw, so the file's
        // first 16 bytes are the I420 frame's first 16 bytes at the result's width and height.
        assertArrayEquals(frame.copyOf(16), bytes.copyOf(16))
        // Published: the row is no longer pending.
        assertEquals(0, gallery.rows.values.single().getAsInteger(MediaStore.MediaColumns.IS_PENDING))
        compose.onNodeWithTag("export.share").assertIsEnabled()
        // The speed of this export gives the next estimate its time.
        assertTrue(controller.estimate.contains("takes"))
    }

    @Test
    fun aFailedExportTellsItsReasonAndRetries() {
        // Set before opening, so the encoder's first call throws inside check.
        broken = true
        val controller = openSheet()

        compose.onNodeWithTag("export.start").performClick()
        waitFor { controller.phase is ExportController.Phase.Failed }

        // The reason key error.encoder is also expected to show as the R.string.error_encoder text
        // in the sheet.
        assertEquals("error.encoder", (controller.phase as ExportController.Phase.Failed).reasonKey)
        compose.onNodeWithText(app.getString(R.string.error_encoder)).assertExists()
        // The partial export is not left in the gallery.
        assertTrue(gallery.rows.isEmpty())

        // Cleared before the retry so the second run completes. Exactly one row afterwards means
        // the failed run's row was removed.
        broken = false
        compose.onNodeWithTag("export.retry").performClick()
        waitFor { controller.phase is ExportController.Phase.Done }
        assertEquals(1, gallery.rows.size)
    }

    @Test
    fun tooLittleSpaceShowsWhatTheExportNeedsAndStartsNothing() {
        // One block of each kind, far below what any export needs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1, 1, 1)
        val controller = openSheet()

        compose.onNodeWithTag("export.start").performClick()

        compose.onNodeWithTag("export.noSpace").assertExists()
        // The phase stays Options and no service is started.
        assertEquals(ExportController.Phase.Options, controller.phase)
        assertEquals(null, shadowOf(app).nextStartedService)
    }
}
