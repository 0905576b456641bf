/*
 * Stand-in for the mcut sync server, which can't be had: a small working HTTP server on the JDK's
 * com.sun.net.httpserver, for tests and local runs. It answers the endpoints ServerApi calls, with
 * the JSON shapes the app reads (every id under the key ""): users and app tokens, projects with
 * revisions and history, deletes, changes since N, media uploads, media requests (fulfil, decline)
 * and MCP tokens. Everything lives in a data folder a run can seed, before or while the server runs:
 *
 *   sessions.json                    {"<app token>": "<user id>"}
 *   users/<user>/user.json           {"": id, "provider", "name", "email"}
 *   users/<user>/projects/<id>.json  {"": id, "name", "revision", "duration", "updated", "origin",
 *                                     "finished", "message", "client", "project": {…}, "history": {…}}
 *   users/<user>/requests/<id>.json  {"": id, "client", "hint", "kind", "max_count", "message", "status"}
 *   users/<user>/media/<name>        uploaded bytes, described in users/<user>/media.json
 *   users/<user>/connections.json    MCP tokens
 *   users/<user>/deleted.json        {"<project id>": the change number it was deleted at}
 *
 * Developer sign-in as "dev" is the user "dev", so projects an AI client made (origin "ai",
 * finished, message, client) and media requests are seeded under users/dev/. A seeded file without
 * a "changed" number gets the next one when first read, so the app sees it in its next changes.
 * File names are ids URL-encoded.
 *
 * Other files add endpoints (another service's stand-in) by putting a handler factory under its
 * path in StandInServer.contexts before the server starts, or through context() on a running one.
 *
 * Run: java -cp <test classes>:<kotlin-stdlib>:<android-all (org.json)> app.mcut.server.StandInServer
 *      [data folder] [port]   — listens on 127.0.0.1 (the emulator reaches it as 10.0.2.2).
 */
package app.mcut.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.SecureRandom
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject

class StandInServer(val data: File, port: Int = 0, host: String = "127.0.0.1") : AutoCloseable {
    private val http = HttpServer.create(InetSocketAddress(host, port), 0)
    val url = "http://$host:${http.address.port}"

    init {
        data.mkdirs()
        http.createContext("/") { ex -> synchronized(this) { serve(ex) } }
        for ((path, make) in contexts) context(path, make(this))
        http.start()
    }

    fun context(path: String, handler: HttpHandler) { http.createContext(path, handler) }

    override fun close() = http.stop(0)

    class Reply(val status: Int, val body: String? = null) : Exception("$status $body")

    private fun serve(ex: HttpExchange) {
        val reply = try {
            route(ex)
        } catch (r: Reply) {
            r
        } catch (e: Exception) {
            Reply(400, JSONObject().put("error", e.toString()).toString())
        }
        val bytes = reply.body?.toByteArray()
        if (bytes != null) ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(reply.status, bytes?.size?.toLong()?.takeIf { it > 0 } ?: -1)
        if (bytes != null && bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.rawPath.trim('/').split('/').filter { it.isNotEmpty() }
            .map { URLDecoder.decode(it, "UTF-8") }
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val method = ex.requestMethod
        when {
            method == "POST" && path == listOf("auth", "dev") -> {
                val body = JSONObject(ex.requestBody.readBytes().decodeToString())
                val name = body.getString("name")
                return signIn(name, "dev", name, null)
            }
            method == "POST" && path == listOf("auth", "google") -> {
                val token = JSONObject(ex.requestBody.readBytes().decodeToString()).getString("id_token")
                val claims = runCatching {
                    JSONObject(Base64.getUrlDecoder().decode(token.split('.')[1]).decodeToString())
                }.getOrNull() ?: throw Reply(401, error("not an id token"))
                return signIn("google-" + claims.getString("sub"), "google",
                    claims.optString("name").ifEmpty { null }, claims.optString("email").ifEmpty { null })
            }
        }
        val bearer = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val uid = bearer?.let { sessions().optString(it).ifEmpty { null } }
            ?.takeIf { userFile(it, "user.json").isFile } ?: throw Reply(401, error("sign in again"))
        val user = User(uid)
        return when {
            path.isEmpty() && method == "GET" -> ok(user.json())
            path.isEmpty() && method == "DELETE" -> {
                File(data, "users/" + URLEncoder.encode(uid, "UTF-8")).deleteRecursively()
                saveSessions(sessions().apply { keys().asSequence().toList().forEach { if (optString(it) == uid) remove(it) } })
                Reply(204)
            }
            path == listOf("auth", "logout") && method == "POST" -> {
                saveSessions(sessions().apply { remove(bearer) })
                Reply(204)
            }
            path == listOf("me", "export") && method == "GET" -> ok(JSONObject()
                .put("user", user.json())
                .put("projects", JSONArray(user.projects()))
                .put("media", JSONArray(user.media()))
                .put("connections", JSONArray(user.connections().map { JSONObject(it.toString()).apply { remove("token") } }))
                .put("media_requests", JSONArray(user.requests())))
            path.firstOrNull() == "tokens" && path.getOrNull(1) == "mcp" -> connections(user, method, path.getOrNull(2), ex)
            path.firstOrNull() == "projects" -> projects(user, method, path.getOrNull(1), query, ex)
            path == listOf("changes") && method == "GET" -> {
                val since = query["since"]?.toLong() ?: 0
                // Read before "now", so seeded files numbered while reading are not missed next time.
                val projects = user.projects().filter { it.getLong("changed") > since }.map(::summary)
                val requests = user.requests().filter { it.getLong("changed") > since }
                val deleted = user.deleted()
                ok(JSONObject()
                    .put("now", seq(0))
                    .put("projects", JSONArray(projects))
                    .put("deleted", JSONArray(deleted.keys().asSequence().filter { deleted.getLong(it) > since }.toList()))
                    .put("media_requests", JSONArray(requests.map { JSONObject(it.toString()).apply { remove("changed") } })))
            }
            path.firstOrNull() == "media" -> media(user, method, path.getOrNull(1), query, ex)
            path.firstOrNull() == "media-requests" -> requests(user, method, path.getOrNull(1), path.getOrNull(2), query, ex)
            else -> throw Reply(404, error("no such endpoint"))
        }
    }

    private fun signIn(uid: String, provider: String, name: String?, email: String?): Reply {
        val file = userFile(uid, "user.json")
        if (!file.isFile) {
            file.parentFile.mkdirs()
            file.writeText(JSONObject().put("", uid).put("provider", provider).put("name", name ?: JSONObject.NULL)
                .put("email", email ?: JSONObject.NULL).toString())
        }
        val token = ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        saveSessions(sessions().put(token, uid))
        return ok(JSONObject().put("token", token).put("user", JSONObject(file.readText())))
    }

    private fun projects(user: User, method: String, id: String?, query: Map<String, String>, ex: HttpExchange): Reply {
        if (id == null && method == "GET") return ok(JSONArray(user.projects().map(::summary)))
        id ?: throw Reply(405, error("method not allowed"))
        val file = user.file("projects", id)
        val stored = user.read(file)
        return when (method) {
            "GET" -> ok((stored ?: throw Reply(404, error("no such project"))).apply {
                remove("changed")
                if (query["history"] != "1") remove("history")
            })
            "PUT" -> {
                val body = JSONObject(ex.requestBody.readBytes().decodeToString())
                val base = body.getLong("base_revision")
                // A revision of a project deleted since is not taken; one sent as new is.
                if (stored == null && base > 0 && user.deleted().has(id)) throw Reply(404, error("project deleted"))
                if (stored != null && base != stored.getLong("revision")) {
                    throw Reply(409, stored.apply { remove("changed") }.toString())
                }
                val project = body.getJSONObject("project")
                val doc = (stored ?: JSONObject().put("", id).put("origin", "app")).apply {
                    put("revision", (stored?.getLong("revision") ?: base) + 1)
                    put("name", project.optString("name"))
                    put("duration", project.optDouble("duration", 0.0))
                    put("updated", System.currentTimeMillis())
                    put("project", project)
                    remove("history")
                    put("changed", seq(1))
                }
                user.write(file, doc)
                user.saveDeleted(user.deleted().apply { remove(id) })
                ok(JSONObject().put("revision", doc.getLong("revision")))
            }
            "DELETE" -> {
                if (stored == null) throw Reply(404, error("no such project"))
                file.delete()
                user.saveDeleted(user.deleted().put(id, seq(1)))
                Reply(204)
            }
            else -> throw Reply(405, error("method not allowed"))
        }
    }

    private fun media(user: User, method: String, name: String?, query: Map<String, String>, ex: HttpExchange): Reply {
        val list = user.media()
        return when {
            name == null && method == "GET" -> ok(JSONArray(list))
            name == null && method == "DELETE" -> {
                userFile(user.id, "media").deleteRecursively()
                user.saveMedia(emptyList())
                Reply(204)
            }
            name != null && method == "PUT" -> {
                // Two uploads under one name both stay: the later one is renamed.
                val stem = name.substringBeforeLast('.')
                val ext = name.substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".$it" }
                val final = generateSequence(1) { it + 1 }.map { if (it == 1) name else "$stem-$it$ext" }
                    .first { taken -> list.none { it.getString("name") == taken } }
                val file = user.file("media", final, "")
                file.parentFile.mkdirs()
                ex.requestBody.use { input -> file.outputStream().use { input.copyTo(it) } }
                val kind = when (ext.lowercase()) {
                    ".mp4", ".mov", ".webm" -> "video"
                    ".jpg", ".jpeg", ".png", ".webp" -> "image"
                    else -> null
                }
                user.saveMedia(list + JSONObject().put("name", final)
                    .put("source", query["local_id"]?.let { JSONObject().put("localId", it) } ?: JSONObject.NULL)
                    .put("kind", kind ?: JSONObject.NULL)
                    .put("expires", System.currentTimeMillis() + MEDIA_KEPT_MS))
                ok(JSONObject().put("name", final))
            }
            name != null && method == "DELETE" -> {
                if (list.none { it.getString("name") == name }) throw Reply(404, error("no such media"))
                user.file("media", name, "").delete()
                user.saveMedia(list.filter { it.getString("name") != name })
                Reply(204)
            }
            else -> throw Reply(405, error("method not allowed"))
        }
    }

    private fun requests(user: User, method: String, id: String?, action: String?, query: Map<String, String>, ex: HttpExchange): Reply {
        if (id == null && method == "GET") {
            return ok(JSONArray(user.requests().filter { query["status"] == null || it.optString("status") == query["status"] }
                .map { JSONObject(it.toString()).apply { remove("changed") } }))
        }
        if (id == null || method != "POST" || action !in setOf("fulfill", "decline")) throw Reply(405, error("method not allowed"))
        val file = user.file("requests", id)
        val request = user.read(file) ?: throw Reply(404, error("no such request"))
        if (request.optString("status") != "open") throw Reply(409, error("already answered"))
        if (action == "fulfill") {
            val names = JSONObject(ex.requestBody.readBytes().decodeToString()).getJSONArray("names")
            request.put("status", "fulfilled").put("names", names)
        } else {
            request.put("status", "declined")
        }
        user.write(file, request.put("changed", seq(1)))
        return Reply(204)
    }

    private fun connections(user: User, method: String, id: String?, ex: HttpExchange): Reply {
        val list = user.connections()
        return when {
            id == null && method == "GET" -> ok(JSONArray(list.map { JSONObject(it.toString()).apply { remove("token") } }))
            id == null && method == "POST" -> {
                val label = JSONObject(ex.requestBody.readBytes().decodeToString()).getString("label")
                val token = "mcp_" + ByteArray(24).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
                val connection = JSONObject().put("", "c" + seq(1)).put("label", label)
                    .put("created", System.currentTimeMillis()).put("last_used", JSONObject.NULL).put("token", token)
                user.saveConnections(list + connection)
                ok(JSONObject().put("", connection.getString("")).put("token", token).put("label", label))
            }
            id != null && method == "DELETE" -> {
                if (list.none { it.getString("") == id }) throw Reply(404, error("no such connection"))
                user.saveConnections(list.filter { it.getString("") != id })
                Reply(204)
            }
            else -> throw Reply(405, error("method not allowed"))
        }
    }

    /** One account's part of the data folder. */
    private inner class User(val id: String) {
        fun json() = JSONObject(userFile(id, "user.json").readText())
        fun file(kind: String, name: String, ext: String = ".json") = File(userFile(id, kind), URLEncoder.encode(name, "UTF-8") + ext)

        /** A stored document; a seeded one gets its id and a change number on first reading. */
        fun read(file: File): JSONObject? {
            if (!file.isFile) return null
            val doc = JSONObject(file.readText())
            if (!doc.has("") || !doc.has("changed")) {
                if (!doc.has("")) doc.put("", URLDecoder.decode(file.nameWithoutExtension, "UTF-8"))
                if (!doc.has("changed")) doc.put("changed", seq(1))
                write(file, doc)
            }
            return doc
        }
        fun write(file: File, doc: JSONObject) {
            file.parentFile.mkdirs()
            file.writeText(doc.toString())
        }
        private fun all(kind: String) = userFile(id, kind).listFiles { f -> f.name.endsWith(".json") }.orEmpty()
            .sortedBy { it.name }.mapNotNull { read(it) }

        fun projects() = all("projects")
        fun requests() = all("requests").onEach { if (!it.has("status")) it.put("status", "open") }
        fun deleted() = list("deleted.json")?.let { JSONObject(it) } ?: JSONObject()
        fun saveDeleted(doc: JSONObject) = userFile(id, "deleted.json").writeText(doc.toString())
        fun media() = objects(list("media.json"))
        fun saveMedia(items: List<JSONObject>) = userFile(id, "media.json").writeText(JSONArray(items).toString())
        fun connections() = objects(list("connections.json"))
        fun saveConnections(items: List<JSONObject>) = userFile(id, "connections.json").writeText(JSONArray(items).toString())

        private fun list(name: String) = userFile(id, name).takeIf { it.isFile }?.readText()
        private fun objects(text: String?) = text?.let { JSONArray(it) }
            ?.let { array -> List(array.length()) { array.getJSONObject(it) } }.orEmpty()
    }

    private fun userFile(uid: String, name: String) = File(File(data, "users/" + URLEncoder.encode(uid, "UTF-8")), name)

    private fun sessions() = File(data, "sessions.json").takeIf { it.isFile }?.let { JSONObject(it.readText()) } ?: JSONObject()
    private fun saveSessions(doc: JSONObject) = File(data, "sessions.json").writeText(doc.toString())

    /** The change counter: [step] 1 moves it on and gives the new number, 0 reads it. */
    private fun seq(step: Int): Long {
        val file = File(data, "seq")
        val next = (file.takeIf { it.isFile }?.readText()?.trim()?.toLongOrNull() ?: 0) + step
        if (step != 0) file.writeText(next.toString())
        return next
    }

    /** A project as the lists and changes give it: without its content. */
    private fun summary(doc: JSONObject) = JSONObject(doc.toString()).apply {
        remove("project"); remove("history"); remove("changed")
    }

    private fun ok(body: Any) = Reply(200, body.toString())
    private fun error(text: String) = JSONObject().put("error", text).toString()

    companion object {
        /** Endpoints other files add: path → the handler made for a server as it starts. */
        val contexts = linkedMapOf<String, (StandInServer) -> HttpHandler>(AnthropicMessages.PATH to { AnthropicMessages() })

        private const val MEDIA_KEPT_MS = 7L * 24 * 60 * 60 * 1000

        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer(File(args.getOrElse(0) { "stand-in-data" }), args.getOrNull(1)?.toInt() ?: 8787)
            println("mcut stand-in server at ${server.url}, data in ${server.data.absolutePath}")
        }
    }
}
