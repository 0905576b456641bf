package app.mcut

/**
 * What a layer forwards into the preview's touch gesture.
 */
private class GestureCallbacks(
    /** Touch began. */
    val onTouchDown: () -> Unit,
    /** The edit gesture. */
    val onEdit: () -> Unit,
    val onCut: (String) -> Unit,
)
