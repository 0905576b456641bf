/*
 * Tests the sheets that set a clip's look, built on SheetTest's host and compose rule. Each test
 * opens a project, opens one tool sheet on a video clip, and works its controls by tag, with
 * sliders set through host.slide by tag and value. Results are checked on host.model.engine and,
 * in every test but the preview drag, on the store reopened through host.reopen. Float values are
 * compared within 1e-6.
 */
package app.mcut.editor.sheets

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import app.mcut.generated.ToolId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uniffi.mcut_ffi.defaultMask

/** The sheets of a clip's look: filter, adjust, mask, chroma key, blend and opacity. */
@RunWith(RobolectricTestRunner::class)
class LookSheetsTest : SheetTest() {
    @Test
    fun filterSheetPicksAFilterItsIntensityAndAppliesItToAll() {
        // Destructuring takes the first two video clips, so the project must have at least two.
        val (first, second) = host.open().clips("video")
        host.openSheet(ToolId.SetFilter, first)
        compose.onNodeWithTag("filter.vivid").performClick()
        host.slide("filterIntensity", 0.5f)
        assertEquals("vivid", host.model.engine.clipLook(first)!!.filter)
        // Apply to all is pressed after the filter and intensity are set; the reopen then checks
        // both clips.
        compose.onNodeWithTag("look.applyAll").performClick()

        // use closes the reopened store once its checks finish.
        host.reopen().use { stored ->
            for (clip in listOf(first, second)) stored.clipLook(clip)!!.run {
                assertEquals("vivid", filter)
                assertEquals(0.5f, intensity, 1e-6f)
            }
        }
    }

    @Test
    fun adjustSheetSetsOneAdjustment() {
        val clip = host.open().clips("video").first()
        host.openSheet(ToolId.SetAdjust, clip)
        host.slide("brightness", 0.5f)
        host.slide("vignette", 0.25f)
        host.model.engine.clipLook(clip)!!.adjust.run {
            assertEquals(0.5f, brightness, 1e-6f)
            assertEquals(0.25f, vignette, 1e-6f)
        }

        host.reopen().use { stored ->
            val adjust = stored.clipLook(clip)!!.adjust
            assertEquals(0.5f, adjust.brightness, 1e-6f)
            assertEquals(0.25f, adjust.vignette, 1e-6f)
            // Contrast was never touched and must stay exactly 0.
            assertEquals(0f, adjust.contrast, 0f)
        }
    }

    @Test
    fun maskSheetSetsAShapeItsFeatherAndInverts() {
        val clip = host.open().clips("video").first()
        host.openSheet(ToolId.SetMask, clip)
        compose.onNodeWithTag("mask.circle").performClick()
        host.slide("maskFeather", 0.3f)
        compose.onNodeWithTag("mask.invert").performClick()
        compose.onNodeWithTag("mask.invert").assertIsSelected()

        host.reopen().use { stored ->
            val mask = stored.clipMask(clip)!!
            assertEquals("circle", mask.shape)
            assertEquals(0.3f, mask.feather, 1e-6f)
            assertTrue(mask.invert)
        }
    }

    @Test
    fun aDragOnThePreviewMovesTheMaskAndItsOutline() {
        val clip = host.open().clips("video").first()
        host.openSheet(ToolId.SetMask, clip)
        compose.onNodeWithTag("mask.circle").performClick()
        compose.onNodeWithTag("mask.invert").performClick()
        val outline = host.model.maskOutline
        // The outline is recorded before the drag so its points can be compared afterwards.
        assertTrue(outline.size > 4)
        // Drags 40 pixels to the right from the preview's centre over 300 ms.
        compose.onNodeWithTag("editor.preview").performTouchInput { swipe(center, center + Offset(40f, 0f), 300) }
        compose.waitForIdle()

        // Moved right, its shape, size, feather and invert kept; the outline moved with it.
        val mask = host.model.engine.clipMask(clip)!!
        assertTrue(mask.x > 0.5f)
        // Every field except x and invert equals defaultMask("circle").
        assertEquals(defaultMask("circle").copy(x = mask.x, invert = true), mask)
        // Each point keeps its y and the first point's x grows, so the outline moved sideways
        // only.
        assertEquals(outline.map { it.y }, host.model.maskOutline.map { it.y })
        assertTrue(host.model.maskOutline[0].x > outline[0].x)
    }

    @Test
    fun chromaSheetKeysTheColourPickedOnThePreviewAndSetsItsStrength() {
        val clip = host.open().clips("video").first()
        host.openSheet(ToolId.SetChromaKey, clip)
        // No key yet: the hint shows and there is nothing to remove.
        compose.onNodeWithTag("sheet.hint").assertExists()
        compose.onNodeWithTag("chroma.pick").performClick()
        // Waits until a preview frame exists, giving the tap a frame to pick a colour from.
        host.settle { host.model.preview != null }
        // On the UI thread, the preview is sized to 90 by 160 and then tapped at 45, 80, its
        // centre.
        compose.runOnUiThread {
            host.model.previewResized(90f, 160f)
            host.model.previewTapped(45f, 80f)
        }
        compose.waitForIdle()
        val key = host.model.engine.clipChroma(clip)
        assertNotNull(key)
        host.slide("chromaStrength", 0.4f)

        host.reopen().use { stored ->
            val kept = stored.clipChroma(clip)!!
            // The colour picked on the preview survives the reopen unchanged.
            assertEquals(key!!.color, kept.color)
            assertEquals(0.4f, kept.strength, 1e-6f)
        }
        // Turning the key off clears it from the engine and brings the hint back.
        compose.onNodeWithTag("chroma.off").performClick()
        assertNull(host.model.engine.clipChroma(clip))
        compose.onNodeWithTag("sheet.hint").assertExists()
    }

    @Test
    fun blendSheetSetsTheModeAndOpacity() {
        val clip = host.open().clips("video").first()
        host.openSheet(ToolId.SetBlend, clip)
        compose.onNodeWithTag("blend.multiply").performClick()
        host.slide("opacity", 0.5f)

        host.reopen().use { stored ->
            val motion = stored.clipMotion(clip, 0.0)!!
            assertEquals("multiply", motion.blend)
            assertEquals(0.5f, motion.opacity, 1e-6f)
        }
    }
}
