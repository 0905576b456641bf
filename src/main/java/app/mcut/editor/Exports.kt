package app.mcut.editor

import androidx.compose.runtime.mutableStateOf

/**
 * Whether an export is running, as observable Compose state. Held in a singleton rather than
 * on a screen, so it outlives any one screen.
 */
object Exports {
    private val _running = mutableStateOf(false)
    var running: Boolean
        get() = _running.value
        /**
         * The setter is internal, so only this module can change the flag, while Compose readers
         * recompose on change.
         */
        internal set(value) { _running.value = value }
}
