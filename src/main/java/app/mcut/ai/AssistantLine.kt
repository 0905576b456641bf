package app.mcut.ai

import java.util.UUID

/** One line of the assistant transcript. */
data class AssistantLine(
    val who: Who,
    val text: String,
    val detail: String? = null,
    val id: String = UUID.randomUUID().toString(),
) {
    /**
     * Error lines may carry a detail; each line gets its own random id.
     */
    enum class Who { Person, Assistant, Error }
}
