package app.mcut.editor.export

import android.app.Application
import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.test.core.app.ApplicationProvider
import app.mcut.ProjectStore
import app.mcut.editor.EditorModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import uniffi.mcut_ffi.FrameFormat
import uniffi.mcut_ffi.NewMedia

/** Play: the editor's preview shows the frames the engine draws while the playhead moves. */
@RunWith(RobolectricTestRunner::class)
class PlaybackTest {
    @Test
    fun playShowsTheEnginesFramesOnThePreview() {
        val app: Application = ApplicationProvider.getApplicationContext()
        val store = ProjectStore.get(app)
        // The clip's file is absent: the engine draws the frame without it.
        val id = store.create("Play", "9:16", listOf(NewMedia("video", "file", "clip.mp4", 2.0, 1080u, 1920u, false)))
        val model = EditorModel(app, store, id)

        model.togglePlay()
        waitFor { model.isPlaying && model.playhead > 0.2 && model.preview != null }

        val preview = model.preview!!.asAndroidBitmap()
        // The engine's frame at the playhead, in a bitmap made the way the preview's are.
        val drawn = Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888).apply {
            copyPixelsFromBuffer(ByteBuffer.wrap(model.engine.renderPreview(model.playhead, emptyList(),
                preview.width.toUInt(), preview.height.toUInt(), FrameFormat.RGBA)))
        }
        assertEquals(drawn.getPixel(drawn.width / 2, drawn.height / 2), preview.getPixel(preview.width / 2, preview.height / 2))
        model.pause()
        model.close()
    }
}
