/*
 * Wraps a sync server's HTTP API as blocking calls that return data classes built from the
 * server's JSON replies. Every request ends in exchange, which joins base, path and optional query
 * into a URL, adds a bearer header when a token is set, sends either JSON bytes or a streamed
 * file, and returns the status and body text. Transport failures surface as Unreachable and
 * unaccepted statuses as Refused, both IOExceptions. The only state is base and token, so calls
 * share nothing else and need no particular order.
 */
package app.mcut.account

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

// Client for the sync server. Every endpoint shares the same base URL,
// token and error handling; transport is plain HttpURLConnection.
class ServerApi(val base: String, private val token: String?) {

    data class User(val id: String, val provider: String, val name: String?, val email: String?)
    data class SignedIn(val token: String, val user: User)

    // The network could not be reached.
    class Unreachable(cause: Throwable) : IOException(cause.toString(), cause)
    // The server answered with a status outside the accepted set.
    class Refused(val status: Int, val body: String) : IOException("$status $body")

    /**
     * The reply must hold a token string and a user object, otherwise signedIn throws a
     * JSONException rather than Unreachable or Refused.
     */
    fun devSignIn(name: String, label: String): SignedIn =
        signedIn(json("POST", "auth/dev", JSONObject().put("name", name).put("label", label)))

    fun googleSignIn(idToken: String): SignedIn =
        signedIn(json("POST", "auth/google", JSONObject().put("id_token", idToken)))

    fun me(): User = user(JSONObject(text("GET", "")))

    fun logout() { text("POST", "auth/logout") }

    fun deleteAccount() { text("DELETE", "") }

    // The account's complete data as JSON text.
    fun exportData(): String = text("GET", "me/export")

    // --- connections (one token per MCP client) ----------------------------

    data class Connection(val id: String, val label: String, val created: Long, val lastUsed: Long?)
    data class NewConnection(val id: String, val token: String, val label: String)

    /**
     * The reply must be a JSON array; each element needs label and created, while last_used may be
     * missing.
     */
    fun connections(): List<Connection> =
        objects(JSONArray(text("GET", "tokens/mcp"))).map {
            Connection(it.getString(""), it.getString("label"), it.getLong("created"),
                it.optLongOrNull("last_used"))
        }

    // Creates an MCP token under `label`; the reply carries the token itself.
    fun createConnection(label: String): NewConnection {
        // json turns a blank reply into an empty object, so a 204 here would make the getString
        // calls below throw.
        val j = json("POST", "tokens/mcp", JSONObject().put("label", label))
        return NewConnection(j.getString(""), j.getString("token"), j.getString("label"))
    }

    /**
     * path escapes the id, so an id containing a slash stays one segment instead of adding a level
     * to the URL.
     */
    fun disconnect(id: String) { text("DELETE", "tokens/mcp/${path(id)}") }

    // Where an MCP client should point.
    val mcpUrl get() = "${base.trimEnd(*charArrayOf())}"

    // --- projects ----------------------------------------------------------

    data class Project(
        val id: String,
        val name: String,
        val revision: Long,
        val duration: Double,
        val updated: Long,
        val finished: Long?,
        val message: String?,
        val origin: String,
        val client: String?,
    )

    /**
     * Both cases carry the revision field read from the reply; only the status tells them apart.
     */
    sealed interface Saved {
        data class Accepted(val revision: Long) : Saved
        // 409: `body` is the server's reply, passed on unmodified.
        data class Conflict(val revision: Long, val body: String) : Saved
    }

    fun projects(): List<Project> =
        objects(JSONArray(text("GET", "projects"))).map { project(it) }

    // The project's JSON as the server sends it.
    fun project(id: String): String = text("GET", "projects/${path(id)}")

    // Same, with the project's history included.
    fun projectWithHistory(id: String): String =
        text("GET", "projects/${path(id)}", query = "history=1")

    // The project JSON is spliced into the body as is, without reparsing.
    fun putProject(id: String, baseRevision: Long, json: String): Saved {
        // baseRevision is interpolated as a decimal number and json is inserted verbatim, so the
        // caller must pass valid JSON or the server receives a malformed body.
        val wrapped = """{"base_revision":$baseRevision,"project":$json}"""
        // Accepting 409 here keeps a conflict from becoming Refused; every other status outside
        // 200 and 409 still throws.
        val (status, body) = exchange("PUT", "projects/${path(id)}",
            body = wrapped.toByteArray(), accept = setOf(HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CONFLICT))
        // Both a 200 and a 409 reply must hold a numeric revision, e.g. a 409 reply of
        // {"revision":7} gives Conflict(7, that same text).
        val revision = JSONObject(body).getLong("revision")
        return if (status == HttpURLConnection.HTTP_CONFLICT) Saved.Conflict(revision, body) else Saved.Accepted(revision)
    }

    fun deleteProject(id: String) { text("DELETE", "projects/${path(id)}") }

    // Everything that changed since `since`.
    data class Changes(
        val now: Long,
        val projects: List<Project>,
        val deleted: List<String>,
        val mediaRequests: List<MediaRequest>,
    )

    /**
     * since is sent as a plain decimal query value, e.g. since=1200 requests changes?since=1200.
     */
    fun changes(since: Long): Changes {
        /**
         * Only now is required; the three lists are read with optJSONArray, which yields null for
         * a missing key.
         */
        val j = JSONObject(text("GET", "changes", query = "since=$since"))
        return Changes(
            now = j.getLong("now"),
            projects = objects(j.optJSONArray("projects")).map { project(it) },
            deleted = strings(j.optJSONArray("deleted")),
            mediaRequests = objects(j.optJSONArray("media_requests")).map { mediaRequest(it) },
        )
    }

    // --- media -------------------------------------------------------------

    data class Media(
        val name: String,
        val localId: String?,
        val kind: String?,
        val expires: Long?,
    )

    /**
     * localId is nested under source; when source is absent, optJSONObject yields null and the
     * safe call leaves localId null.
     */
    fun media(): List<Media> =
        objects(JSONArray(text("GET", "media"))).map {
            Media(
                name = it.getString("name"),
                localId = it.optJSONObject("source")?.optStringOrNull("localId"),
                kind = it.optStringOrNull("kind"),
                expires = it.optLongOrNull("expires"),
            )
        }

    fun deleteMedia(name: String) { text("DELETE", "media/${path(name)}") }

    fun deleteAllMedia() { text("DELETE", "media") }

    // The raw file as the whole body: no multipart envelope. `sent` reports
    // the bytes uploaded so far. Uploads get a longer read timeout than
    // other calls.
    fun putMedia(name: String, localId: String, file: File, sent: (Long) -> Unit = {}): String {
        // The status is ignored because exchange already threw for anything outside 200, 201 and
        // 204.
        val (_, body) = exchange("PUT", "media/${path(name)}",
            query = "local_id=${query(localId)}", file = file, sent = sent,
            readTimeout = UPLOAD_TIMEOUT_MS)
        // Falls back to the requested name if the reply has none.
        return runCatching { JSONObject(body).getString("name") }.getOrDefault(name)
    }

    // --- media requests ----------------------------------------------------

    data class MediaRequest(
        val id: String,
        val client: String,
        val hint: String,
        val kind: String?,
        val maxCount: Int?,
        val message: String?,
        val status: String,
    )

    fun openRequests(): List<MediaRequest> =
        objects(JSONArray(text("GET", "media-requests", query = "status=open"))).map { mediaRequest(it) }

    // Answers a media request with the names of the media that fulfill it.
    fun fulfill(id: String, names: List<String>) {
        // The reply is parsed only to check that it is JSON; a blank reply is accepted and the
        // result is discarded.
        json("POST", "media-requests/${path(id)}/fulfill",
            JSONObject().put("names", JSONArray(names)))
    }

    fun decline(id: String) { text("POST", "media-requests/${path(id)}/decline") }

    // --- transport ---------------------------------------------------------

    private fun json(method: String, path: String, body: JSONObject): JSONObject {
        // The object is serialized with the platform default charset by toByteArray, while replies
        // are always decoded as UTF-8.
        val (_, reply) = exchange(method, path, body = body.toString().toByteArray())
        // A blank reply, as a 204 sends, becomes an empty object instead of a parse error.
        return if (reply.isBlank()) JSONObject() else JSONObject(reply)
    }

    private fun text(method: String, path: String, query: String? = null): String =
        exchange(method, path, query = query).second

    private fun exchange(
        method: String,
        path: String,
        query: String? = null,
        body: ByteArray? = null,
        file: File? = null,
        sent: (Long) -> Unit = {},
        accept: Set<Int> = setOf(HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED,
            HttpURLConnection.HTTP_NO_CONTENT),
        readTimeout: Int = READ_TIMEOUT_MS,
    ): Pair<Int, String> {
        // The query is appended only when non-null, e.g. path projects/a1 with query history=1
        // gives base + "/projects/a1?history=1".
        val url = URL("$base".trimEnd(*charArrayOf()) + "/$path" + (query?.let { "?$it" } ?: ""))
        val conn = try {
            url.openConnection() as HttpURLConnection
        } catch (e: IOException) {
            throw Unreachable(e)
        }
        try {
            conn.requestMethod = method
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = readTimeout
            // Without a token, no Authorization header is sent.
            token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
            if (file != null) {
                // The file is streamed with a fixed length in UPLOAD_CHUNK
                // blocks, reporting progress after each block.
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/octet-stream")
                // The declared length must match the bytes written; if the file changes size
                // during the upload, HttpURLConnection throws an IOException that becomes
                // Unreachable.
                conn.setFixedLengthStreamingMode(file.length())
                conn.outputStream.use { os ->
                    file.inputStream().use { input ->
                        val buf = ByteArray(UPLOAD_CHUNK)
                        var total = 0L
                        while (true) {
                            // read may return fewer bytes than the buffer, so the number of
                            // progress calls is not fixed: a 150 KiB file reporting 65536, 131072,
                            // then 153600 is only one possible sequence.
                            val n = input.read(buf)
                            if (n < 0) break
                            os.write(buf, 0, n)
                            total += n
                            // total is cumulative, so sent receives the bytes uploaded so far, not
                            // the size of the last block.
                            sent(total)
                        }
                    }
                }
            } else if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json")
                // Fixed-length mode sends the body without buffering the whole request inside the
                // connection.
                conn.setFixedLengthStreamingMode(body.size)
                conn.outputStream.use { it.write(body) }
            }
            // Reading responseCode sends the request and waits for the status, so timeouts and
            // network failures show up here as IOException.
            val status = conn.responseCode
            // errorStream can be null for an error with no body; the safe call and orEmpty then
            // give an empty reply instead of a crash.
            val reply = (if (status >= 400) conn.errorStream else conn.inputStream)?.use {
                it.readBytes().toString(Charsets.UTF_8)
            }.orEmpty()
            // Only the first ERROR_TEXT characters are kept, so a long error page is cut to 300
            // characters.
            if (status !in accept) throw Refused(status, reply.take(ERROR_TEXT))
            return status to reply
        } catch (e: Refused) {
            throw e
        } catch (e: IOException) {
            throw Unreachable(e)
        } finally {
            // The connection is released on every path, including after a thrown Refused.
            conn.disconnect()
        }
    }

    // --- wire shapes -------------------------------------------------------

    private fun signedIn(j: JSONObject): SignedIn =
        SignedIn(j.getString("token"), user(j.getJSONObject("user")))

    private fun user(j: JSONObject): User =
        User(
            id = j.getString(""),
            provider = j.getString("provider"),
            name = j.optStringOrNull("name"),
            email = j.optStringOrNull("email"),
        )

    /**
     * Only revision is required; missing text fields become empty strings through optString, a
     * missing duration becomes 0.0, and a missing updated becomes 0.
     */
    private fun project(j: JSONObject): Project =
        Project(
            id = j.getString(""),
            name = j.optString("name"),
            revision = j.getLong("revision"),
            duration = j.optDouble("duration", 0.0),
            updated = j.optLong("updated"),
            finished = j.optLongOrNull("finished"),
            message = j.optStringOrNull("message"),
            origin = j.optString("origin"),
            client = j.optStringOrNull("client"),
        )

    private fun mediaRequest(j: JSONObject): MediaRequest =
        MediaRequest(
            id = j.getString(""),
            client = j.optString("client"),
            hint = j.optString("hint"),
            kind = j.optStringOrNull("kind"),
            maxCount = j.optLongOrNull("max_count")?.toInt(),
            message = j.optStringOrNull("message"),
            status = j.optString("status"),
        )

    // Escapes a value as one path segment, with spaces as %20 rather than +.
    private fun path(segment: String): String =
        URLEncoder.encode(segment, "UTF-8").replace("+", "%20")

    /**
     * Form encoding is correct for a query value, where a plus sign already stands for a space.
     */
    private fun query(value: String): String = URLEncoder.encode(value, "UTF-8")

    private companion object {
        // Timeouts are in milliseconds: 5 s to connect, 20 s to read, and 120 s to read a reply
        // after an upload.
        const val CONNECT_TIMEOUT_MS = 5_000
        const val READ_TIMEOUT_MS = 20_000
        const val UPLOAD_TIMEOUT_MS = 120_000
        // 64 KiB, the largest block read from the file before it is written and reported.
        const val UPLOAD_CHUNK = 64 * 1024
        // How much of an error reply goes into Refused.
        const val ERROR_TEXT = 300
    }
}
