package app.mcut.ai

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.mcut.account.Account
import app.mcut.account.isSignedOut
import app.mcut.account.ServerApi
import app.mcut.account.ServerApi.MediaRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The inbox of open media requests from the server, held as Compose state for the UI.
 *
 * Nothing here is persisted. [clear] empties the open list, the set of answered
 * requests and the set of requests put away, so that the next account on the device
 * starts clean.
 */
object AiRequests {

    /** The requests currently open, as last fetched or merged. */
    var open by mutableStateOf<List<MediaRequest>>(emptyList())
        private set

    /** Answered this session — a stale copy must not be answered twice. */
    private val handled = HashSet<String>()

    /** Put away for this session, unanswered. Not persisted. */
    private var later by mutableStateOf<Set<String>>(emptySet())

    /** The first open request that is neither answered nor put away. */
    val current: MediaRequest?
        get() = open.firstOrNull { it.id !in handled && it.id !in later }

    /**
     * Fetches whatever is open. Failures never reach the UI: a rejected token signs
     * out, anything else is logged.
     */
    suspend fun poll() {
        val api = Account.api ?: return
        try {
            update(withContext(Dispatchers.IO) { api.openRequests() })
        } catch (e: Exception) {
            if (e.isSignedOut()) Account.tokenRejected() else Log.i("mcut", "media requests: $e")
        }
    }

    private fun update(fresh: List<MediaRequest>) {
        // Only reassign on a real change, so observers are not notified needlessly.
        if (fresh != open) open = fresh
    }

    /**
     * Folds changed requests into the open list: open ones are added or replaced,
     * any other status removes the request.
     */
    fun changed(requests: List<MediaRequest>) {
        // An empty batch leaves the list untouched.
        if (requests.isEmpty()) return
        val merged = LinkedHashMap<String, MediaRequest>()
        // LinkedHashMap keeps the existing order. A replaced request keeps its place, and new ones
        // go at the end.
        open.forEach { merged[it.id] = it }
        requests.forEach { r ->
            if (r.status == OPEN) merged[r.id] = r
            else merged.remove(r.id)   // no longer open, nothing to answer
        }
        update(merged.values.toList())
    }

    /** Sign-out: forget everything held. */
    fun clear() {
        open = emptyList()
        handled.clear()
        later = emptySet()
    }

    /** Sets the request aside for this session, unanswered. */
    fun putAway(request: MediaRequest) {
        // A new set is assigned, not the old one mutated, so observers are notified.
        later = later + request.id
    }

    /** Declines the request. */
    suspend fun decline(request: MediaRequest) {
        // Without an api the answer fails loudly as a 401 instead of silently doing nothing,
        // unlike poll.
        val api = Account.api ?: throw ServerApi.Refused(HTTP_UNAUTHORIZED, "signed out")
        answer(request) { api.decline(request.id) }
    }

    /** Fulfills the request with the chosen names. */
    suspend fun fulfill(request: MediaRequest, names: List<String>) {
        val api = Account.api ?: throw ServerApi.Refused(HTTP_UNAUTHORIZED, "signed out")
        answer(request) { api.fulfill(request.id, names) }
    }

    private suspend fun answer(request: MediaRequest, call: () -> Unit) {
        try {
            withContext(Dispatchers.IO) { call() }
        } catch (e: ServerApi.Refused) {
            // Already gone or already answered: treat it as done.
            if (e.status != HTTP_NOT_FOUND && e.status != HTTP_CONFLICT) throw e
            Log.i("mcut", "request ${request.id} was no longer open: $e")
        }
        // Reached on success or on 404/409 only. Any other failure propagates before this, so the
        // request stays unanswered and can be retried.
        handled.add(request.id)
        // handled is not Compose state, so reassigning open is what lets readers of current see
        // the change. handled still hides a stale copy brought back by a later poll.
        open = open.filterNot { it.id == request.id }
    }

    // What a missing account answers as: the server's refusal of a missing token.
    private const val HTTP_UNAUTHORIZED = 401

    // The two answers that mean the request is no longer open.
    private const val HTTP_NOT_FOUND = 404
    private const val HTTP_CONFLICT = 409

    // Status of a request still awaiting an answer.
    private const val OPEN = "open"
}
