package app.mcut

/**
 * What a layer forwards into the preview's touch gesture.
 */
internal class GestureCallbacks(
    /** Touch began. */
    val onTouchDown: () -> Unit,
    /** The edit gesture. */
    val onEdit: () -> Unit,
    /** Null where a release never cuts. */
    val onCut: ((String) -> Unit)?,
)
