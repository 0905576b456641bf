package app.mcut.editor

/** What building captions came to. */
enum class CaptionsOutcome { Made, NoSpeech, MicOff, Offline, Unavailable }
