package app.mcut

import android.content.Context

import app.mcut.editor.Playback

import uniffi.mcut_ffi.Engine

/**
 * A live preview player over the bundled test videos: the open [Engine] (held for the player's
 * lifetime, since the [Playback] is built on it) wrapped in the [Playback] the preview plays,
 * at the preview resolution.
 */
class PreviewPlayer(context: Context, title: String) {
    private val engine: Engine
    val duration: Double
    val playback: Playback

    init {
        val videos = VideoCheck.copyTestVideos(context)
        engine = Engine.videoCheck(videos.map { VideoCheck.probe(it) }, title)
        try {
            // The media set maps each file name to its file.
            val source = VideoCheck.media(context, engine, videos.associateBy { it.name })
            // Any missing file fails the constructor before duration is read or playback is built.
            if (source.missing().isNotEmpty()) throw VideoCheck.MissingTestMedia()
            duration = engine.durationSeconds()
            // 360×640, a 9:16 frame.
            playback = Playback(engine, source, WIDTH, HEIGHT)
        } catch (failure: Exception) {
            // A player that fails to open closes its engine.
            engine.close()
            throw failure
        }
    }

    /** Release the playback, then close the engine it was built on. */
    fun release() {
        playback.release()
        engine.close()
    }

    companion object {
        /** Preview resolution (9:16). */
        const val WIDTH = 360
        const val HEIGHT = 640
    }
}
