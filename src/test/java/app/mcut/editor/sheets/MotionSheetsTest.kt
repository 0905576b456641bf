/*
 * Drives the transition, animation and effect sheets through the editor's compose content and
 * checks each choice twice: on the live engine right after the tap or slider move, and on a fresh
 * engine that SheetHost.reopen reads back from the saved project. Each test opens the stored
 * two-video project, runs a dock tool with openSheet, then taps tagged tiles or sets sliders with
 * slide.
 */
package app.mcut.editor.sheets

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import app.mcut.editor.EditorModel
import app.mcut.generated.ToolId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sheets that move things: transition, animation, and effects added at the playhead. */
@RunWith(RobolectricTestRunner::class)
class MotionSheetsTest : SheetTest() {
    @Test
    fun transitionSheetSetsAKindAndItsLengthAndNoneClearsIt() {
        // The transition goes on the first video clip; clips lists ids in timeline order.
        val clip = host.open().clips("video").first()
        host.openSheet(ToolId.SetTransition, clip)
        compose.onNodeWithTag("transition.dissolve").performClick()
        // A new transition starts at the engine's default length.
        assertEquals(0.5, host.model.engine.transitionDetail(clip)!!.durationSeconds, 1e-9)
        // slide sets the slider's progress straight to 0.8, so the stored length should read 0.8 s
        // instead of the 0.5 s default.
        host.slide("transitionLength", 0.8f)

        // reopen saves and reads the project into a second engine, which use closes afterwards.
        // The sheet stays open on the editor's own engine for the None step below.
        host.reopen().use { stored ->
            val transition = stored.transitionDetail(clip)!!
            assertEquals("dissolve", transition.kind)
            assertEquals(0.8, transition.durationSeconds, 1e-9)
        }
        // One None tile, the sheet's own: it sends the first kind with 0 s, which takes the transition off.
        compose.onAllNodesWithTag("transition.none").assertCountEquals(1)
        compose.onNodeWithTag("transition.none").performClick()
        // A null detail shows the transition is gone, not just zero seconds long.
        assertNull(host.model.engine.transitionDetail(clip))
    }

    @Test
    fun animationSheetSetsAnInAnimationAndItsLength() {
        val clip = host.open().clips("video").first()
        host.openSheet(ToolId.SetAnimation, clip)
        compose.onNodeWithTag("animation.fade").performClick()
        host.slide("animationLength", 0.8f)
        // The out animation is its own.
        compose.onNodeWithTag("animation.out").performClick()
        // On the out tab the length slider isn't shown, so the 0.8 s set above belongs to the in
        // animation alone.
        compose.onNodeWithTag("slider.animationLength").assertDoesNotExist()

        host.reopen().use { stored ->
            val motion = stored.clipMotion(clip, 0.0)!!
            assertEquals("fade", motion.animationIn!!.kind)
            assertEquals(0.8, motion.animationIn!!.seconds, 1e-9)
            // Opening the out tab sets nothing, so the out animation stays null.
            assertEquals(null, motion.animationOut)
        }
    }

    @Test
    fun effectSheetAddsAnEffectAndSetsItsIntensity() {
        host.open().openSheet(ToolId.AddEffect)
        compose.onNodeWithTag("effect.glitch").performClick()
        // single both finds the effect clip and checks that the tap added exactly one.
        val effect = host.clips("effect").single()
        // Adding the effect switches the sheet to the Effects sheet for the new clip, which is
        // where the intensity slider comes from.
        assertEquals(EditorModel.Sheet.Effects(effect), host.model.sheet)
        host.slide("effectIntensity", 0.4f)

        host.reopen().use { stored ->
            val detail = stored.effectDetail(effect)!!
            assertEquals("glitch", detail.effect)
            assertEquals(0.4f, detail.intensity, 1e-6f)
        }
    }
}
