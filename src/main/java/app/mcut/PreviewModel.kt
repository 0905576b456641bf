package app.mcut

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap

import app.mcut.editor.Playback

/**
 * The preview state the UI renders: the current frame, the play flag, the position, the error.
 * Playback runs on a [PreviewPlayer]; the UI calls [start] / [stop] here.
 */
internal class PreviewModel : Playback.Listener {
    /**
     * The live player. Non-null while a [start] session runs, cleared by [stop].
     */
    private var player: PreviewPlayer? = null

    /** The latest frame to draw. */
    var image: ImageBitmap? by mutableStateOf(null)
        private set

    var isPlaying: Boolean by mutableStateOf(false)
        private set

    /** Current play position in seconds. */
    var position: Double by mutableDoubleStateOf(0.0)
        private set

    /** The open project's duration: the scrub track extent. */
    var duration: Double by mutableDoubleStateOf(0.0)
        private set

    /** This play's stats, null until the first frame renders. */
    var stats: Playback.Stats? by mutableStateOf(null)
        private set

    var errorMessage: String? by mutableStateOf(null)
        private set

    /**
     * Open playback from [player] and play from the start.
     */
    fun start(player: PreviewPlayer) {
        // Releases any earlier session's playback before this player replaces it.
        stop()
        this.player = player
        image = null
        position = 0.0
        duration = player.duration
        stats = null
        errorMessage = null
        // The listener is attached before play so the first frame and position reach this model.
        player.playback.listener = this
        player.playback.play(0.0)
        isPlaying = true
    }

    /** Surface a failure opening or rendering the player. */
    fun fail(message: String) {
        // Playback keeps running; the next start clears the message.
        errorMessage = message
    }

    /** Release the playback. Safe to call when nothing is playing. */
    fun stop() {
        // Image and position are left as they are, so the last frame stays on screen.
        player?.release()
        player = null
        isPlaying = false
    }

    override fun onFrame(frame: Playback.Frame) {
        image = frame.image
        // Reads null once stop has cleared the player.
        stats = player?.playback?.stats
    }

    override fun onPosition(seconds: Double) {
        position = seconds
    }

    override fun onEnded() {
        // The end state is a full scrub track, not the last frame's position.
        position = duration
        // Stop leaves position untouched, so it stays at the full duration.
        stop()
    }
}
