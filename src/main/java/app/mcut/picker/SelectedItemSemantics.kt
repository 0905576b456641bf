package app.mcut.picker

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.stateDescription

/**
 * Semantics for a filmstrip item: the remove action as content description
 * and what the item is (photo or video with its length) as state description.
 */
internal class SelectedItemSemantics(
    private val remove: String,
    private val what: String,
) : (SemanticsPropertyReceiver) -> Unit {
    /**
     * Both strings come resolved from the caller, so this runs outside composition and needs no
     * resource lookup.
     */
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = remove
        semantics.stateDescription = what
    }
}
