package app.mcut.settings

import uniffi.mcut_ffi.SpeechModelRecord

/** What generating right now would run on, as decided by the core. */
sealed interface CaptionsPlan {
    /** A model is in hand; transcribe with it. */
    class Model(val id: String, val folder: String) : CaptionsPlan

    /** The model isn't downloaded yet, so this offers to fetch it.
     *  [offerSystem]: the system engine can be offered instead. */
    class Download(val model: SpeechModelRecord, val offerSystem: Boolean) : CaptionsPlan

    /** Run on the system engine.
     *  [instead] is the chosen engine when the core fell back from it, null
     *  otherwise.
     *  [unavailable]: the system engine itself is unavailable. */
    class System(val instead: String?, val unavailable: Boolean) : CaptionsPlan
}
