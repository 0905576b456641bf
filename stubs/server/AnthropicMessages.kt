/*
 * Stand-in for Anthropic's Messages API (POST /v1/messages), which can't be had in tests and local
 * runs; the app reaches it through the assistant's endpoint setting. It answers each request from
 * its content: when the last user text names one of the offered tools it calls that tool, with the
 * JSON object that follows the name in the text as the input ({} when there is none); a turn that
 * brings tool results back is answered with those results; any other text is answered with the
 * names of the tools on offer. A request without an x-api-key is refused as the API refuses it.
 * StandInServer serves it at PATH.
 */
package app.mcut.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class AnthropicMessages : HttpHandler {
    private var calls = 0

    override fun handle(ex: HttpExchange) {
        val (status, body) = try {
            when {
                ex.requestMethod != "POST" -> 405 to error("invalid_request_error", "use POST")
                ex.requestHeaders.getFirst("x-api-key").isNullOrBlank() ->
                    401 to error("authentication_error", "x-api-key header is required")
                else -> 200 to answer(JSONObject(ex.requestBody.readBytes().decodeToString()))
            }
        } catch (e: Exception) {
            400 to error("invalid_request_error", e.toString())
        }
        val bytes = body.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun answer(request: JSONObject): JSONObject {
        val messages = request.getJSONArray("messages")
        val last = messages.getJSONObject(messages.length() - 1)
        require(last.getString("role") == "user") { "the last message must be the user's" }
        val tools = request.optJSONArray("tools") ?: JSONArray()
        val names = List(tools.length()) { tools.getJSONObject(it).getString("name") }
        val blocks = last.get("content").let { if (it is JSONArray) List(it.length()) { i -> it.getJSONObject(i) } else null }
        val text = blocks?.filter { it.optString("type") == "text" }?.joinToString("\n") { it.getString("text") }
            ?: last.getString("content")
        val results = blocks?.filter { it.optString("type") == "tool_result" }.orEmpty()
        val content = JSONArray()
        var stop = "end_turn"
        when {
            results.isNotEmpty() -> content.put(text(results.joinToString("\n") { result ->
                (if (result.optBoolean("is_error")) "That failed: " else "Done: ") + result.opt("content")
            }))
            else -> {
                val named = names.filter { Regex("\\b${Regex.escape(it)}\\b").containsMatchIn(text) }
                    .minByOrNull { text.indexOf(it) }
                if (named == null) {
                    content.put(text(if (names.isEmpty()) "You said: $text" else "I can use: ${names.joinToString(", ")}."))
                } else {
                    val after = text.substring(text.indexOf(named) + named.length)
                    val input = after.indexOf('{').takeIf { it >= 0 }
                        ?.let { runCatching { JSONTokener(after.substring(it)).nextValue() as JSONObject }.getOrNull() }
                        ?: JSONObject()
                    content.put(text("Using $named."))
                    content.put(JSONObject().put("type", "tool_use").put("id", "toolu_stand_in_${++calls}")
                        .put("name", named).put("input", input))
                    stop = "tool_use"
                }
            }
        }
        return JSONObject().put("id", "msg_stand_in_${++calls}").put("type", "message").put("role", "assistant")
            .put("model", request.getString("model")).put("content", content).put("stop_reason", stop)
            .put("stop_sequence", JSONObject.NULL)
            .put("usage", JSONObject().put("input_tokens", request.toString().length / 4).put("output_tokens", content.toString().length / 4))
    }

    private fun text(value: String) = JSONObject().put("type", "text").put("text", value)

    private fun error(type: String, message: String) =
        JSONObject().put("type", "error").put("error", JSONObject().put("type", type).put("message", message))

    companion object {
        const val PATH = "/v1/messages"
    }
}
