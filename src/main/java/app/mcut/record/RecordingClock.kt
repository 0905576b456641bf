package app.mcut.record

/**
 * Maps a System.nanoTime() instant to a position on the recording's own timeline, with the
 * pauses cut out.
 */
class RecordingClock(
    /** When the timeline starts, in System.nanoTime() units. */
    val start: Long = System.nanoTime(),
) {
    private val pauses = ArrayList<LongArray>()
    /**
     * 0 stands for not paused.
     */
    private var pausedSince = 0L

    val isPaused: Boolean @Synchronized get() = pausedSince != 0L

    @Synchronized fun pause(now: Long = System.nanoTime()) {
        // A second pause keeps the first instant.
        if (pausedSince == 0L) pausedSince = now
    }

    @Synchronized fun resume(now: Long = System.nanoTime()) {
        if (pausedSince == 0L) return
        pauses.add(longArrayOf(pausedSince, now))
        pausedSince = 0L
    }

    /** [nanos] inside a pause has no position on the timeline: null, and the caller drops it. */
    @Synchronized fun at(nanos: Long): Long? {
        var subtract = 0L
        for (p in pauses) {
            // Pauses are closed in order, each as [from, to). With start 0 and one pause 10..30,
            // nanos 50 maps to 50 - 20 = 30, and nanos 20 has no position.
            if (nanos >= p[1]) subtract += p[1] - p[0]
            else if (nanos >= p[0]) return null
        }
        if (pausedSince != 0L && nanos >= pausedSince) return null
        return nanos - start - subtract
    }

    /** [nanos] with every closed pause subtracted, CLAMPED to the position a pause freezes at. */
    @Synchronized fun clamped(nanos: Long): Long {
        var subtract = 0L
        // This is the same walk as [at], but a pause yields its frozen position: nanos 20 in pause
        // 10..30 gives 10.
        for (p in pauses) {
            if (nanos >= p[1]) subtract += p[1] - p[0]
            else if (nanos >= p[0]) return p[0] - start - subtract
        }
        if (pausedSince != 0L && nanos >= pausedSince) return pausedSince - start - subtract
        return nanos - start - subtract
    }

    /** The recording's duration so far, in seconds, from the clock alone. */
    @Synchronized fun elapsedSeconds(now: Long = System.nanoTime()): Double = clamped(now) / 1e9
}
