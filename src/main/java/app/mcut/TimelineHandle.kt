package app.mcut

/** Access to the active surface, for callers that must wake the loop without
 *  holding the surface themselves. */
class TimelineHandle {
    /**
     * While null, requestFrame does nothing.
     */
    internal var surface: TimelineSurface? = null

    /** Wake the frame loop of the attached surface, if any. */
    fun requestFrame() {
        surface?.requestFrame()
    }
}
