/*
 * Maps each screen to a string key and back: every route exposes a fixed or parameterised key, and
 * the companion's of turns a key into its route, returning null for keys it does not recognise.
 * Editor and AiProject carry a project id after their prefix, so those keys round-trip through of.
 */
package app.mcut

sealed interface Route {
    val key: String

    data object Home : Route {
        override val key = "home"
    }
    data object Settings : Route {
        override val key = "settings"
    }
    data object Account : Route {
        override val key = "account"
    }
    data object CaptionsEngine : Route {
        override val key = "captionsEngine"
    }
    data object Language : Route {
        override val key = "language"
    }
    /** The hidden phase-0 dev tools; its key does not resolve through [of]. */
    data object DevHome : Route {
        override val key = "phase0"
    }
    /** The editor for one project. */
    data class Editor(val projectId: String) : Route {
        override val key = "editor/$projectId"
    }
    /** The AI project hub for one project. */
    data class AiProject(val projectId: String) : Route {
        override val key = "aiProject/$projectId"
    }
    data object AiSettings : Route {
        override val key = "aiSettings"
    }
    data object ConnectAi : Route {
        override val key = "connectAi"
    }

    companion object {
        /**
         * Exact keys are checked before the two prefix cases.
         */
        fun of(key: String): Route? = when {
            key == Home.key -> Home
            key == Settings.key -> Settings
            key == Language.key -> Language
            key == CaptionsEngine.key -> CaptionsEngine
            key == DevHome.key -> null
            key == Account.key -> Account
            key == AiSettings.key -> AiSettings
            key == ConnectAi.key -> ConnectAi
            // The id is everything after the prefix, so "editor/a/b" gives projectId "a/b" and
            // "editor/" gives an empty id.
            key.startsWith("editor/") -> Editor(key.removePrefix("editor/"))
            key.startsWith("aiProject/") -> AiProject(key.removePrefix("aiProject/"))
            else -> null
        }
    }
}
