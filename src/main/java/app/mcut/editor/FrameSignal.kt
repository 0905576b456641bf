package app.mcut.editor

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A "frame arrived" signal: [expect] before requesting a frame, [arrived] when it
 * comes, and [await] waits for it.
 *
 * Expect before requesting, so the signal of a previous frame can't end our wait.
 */
class FrameSignal {
    private val lock = ReentrantLock()
    private val arrival = lock.newCondition()
    private var available = false

    /** Call before requesting a frame. */
    fun expect() {
        lock.withLock { available = false }
    }

    /** Called when a new frame has become available. */
    fun arrived() {
        lock.withLock {
            available = true
            arrival.signalAll()
        }
    }

    /** Waits up to 1 second for [arrived]. */
    @Throws(InterruptedException::class)
    fun await() {
        lock.withLock {
            var budget = TimeUnit.SECONDS.toNanos(1)
            // awaitNanos returns the time left, so spurious wakeups don't extend the wait; after 1
            // second it returns without telling whether the frame arrived.
            while (!available && budget > 0) budget = arrival.awaitNanos(budget)
        }
    }
}
