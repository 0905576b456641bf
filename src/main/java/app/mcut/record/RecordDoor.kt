package app.mcut.record

/**
 * Where the recorder was opened from.
 */
enum class RecordDoor {
    Home,
    Picker,
    SoundPicker,
    /** The quick settings tile. */
    Tile;

    /** Whether this door takes the given mode. */
    fun takes(mode: RecordMode): Boolean =
        when (this) {
            // Each picker takes only its own mode; Home and Tile take none.
            Picker -> mode == RecordMode.Screen
            SoundPicker -> mode == RecordMode.Audio
            Home, Tile -> false
        }
}
