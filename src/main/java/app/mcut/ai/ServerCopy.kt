package app.mcut.ai

/**
 * A copy held on the server: its JSON, history and revision.
 */
class ServerCopy(
    val json: String,
    val history: String,
    val revision: Long,
)
