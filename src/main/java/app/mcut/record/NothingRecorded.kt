package app.mcut.record

/**
 * The recording didn't come to anything worth keeping. [reason] names what didn't
 * hold.
 */
class NothingRecorded(reason: String) : IllegalStateException(reason)
