package app.mcut.ai

import app.mcut.account.ServerApi
import app.mcut.account.objects
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import uniffi.mcut_ffi.Engine
import uniffi.mcut_ffi.assistantTrimMessages

/**
 * The cloud model through Anthropic's Messages API. Each request carries the engine's system
 * prompt and tools with the conversation so far; every tool the model calls runs through the
 * engine and goes back as its result, until the model answers without calling one.
 */
class CloudAssistant(private val engine: Engine, private val key: String, private val model: String) {
    /** The conversation as the API takes it, kept between turns until [reset]. */
    private var messages = JSONArray()

    /** The request in flight, so [abort] can cut it. */
    @Volatile
    private var connection: HttpURLConnection? = null

    /** One turn: [onPart] gets each piece of text the model says, [changed] follows each edit a tool made. */
    suspend fun send(text: String, onPart: (String) -> Unit, changed: () -> Unit) {
        // A turn that fails or is stopped leaves the conversation as it was before it.
        val before = messages
        messages = JSONArray(before.toString()).put(JSONObject().put("role", "user").put("content", text))
        try {
            while (true) {
                messages = JSONArray(assistantTrimMessages(messages.toString(), KEEP_TURNS, MAX_CHARS))
                val request = JSONObject()
                    .put("model", model)
                    .put("max_tokens", MAX_TOKENS)
                    .put("system", engine.assistantSystemPrompt())
                    .put("tools", JSONArray(engine.assistantTools()))
                    .put("messages", messages)
                val content = withContext(Dispatchers.IO) { post(request) }.getJSONArray("content")
                messages.put(JSONObject().put("role", "assistant").put("content", content))
                val results = JSONArray()
                for (block in objects(content)) when (block.optString("type")) {
                    "text" -> block.optString("text").takeIf { it.isNotBlank() }?.let(onPart)
                    "tool_use" -> {
                        val input = block.optJSONObject("input") ?: JSONObject()
                        val result = engine.callTool(block.getString("name"), input.toString())
                        if (!result.isError) changed()
                        results.put(
                            JSONObject().put("type", "tool_result").put("tool_use_id", block.getString("id"))
                                .put("content", result.text).put("is_error", result.isError),
                        )
                    }
                }
                // The model is done once it calls no tool.
                if (results.length() == 0) return
                messages.put(JSONObject().put("role", "user").put("content", results))
            }
        } catch (e: Throwable) {
            messages = before
            throw e
        }
    }

    /** Cuts the request in flight; its turn then fails and is dropped. */
    fun abort() {
        connection?.disconnect()
    }

    /** Forgets the conversation. */
    fun reset() {
        messages = JSONArray()
    }

    private fun post(request: JSONObject): JSONObject {
        val conn = URL(AssistantSettings.endpoint.trimEnd('/') + "/v1/messages").openConnection() as HttpURLConnection
        connection = conn
        try {
            conn.requestMethod = "POST"
            conn.connectTimeout = CONNECT_TIMEOUT_MS
            conn.readTimeout = READ_TIMEOUT_MS
            conn.doOutput = true
            conn.setRequestProperty("content-type", "application/json")
            conn.setRequestProperty("x-api-key", key)
            conn.setRequestProperty("anthropic-version", API_VERSION)
            conn.outputStream.use { it.write(request.toString().toByteArray()) }
            val status = conn.responseCode
            val reply = (if (status >= 400) conn.errorStream else conn.inputStream)?.use {
                it.readBytes().toString(Charsets.UTF_8)
            }.orEmpty()
            if (status != HttpURLConnection.HTTP_OK) {
                // The API names what went wrong; a reply without that gives its first words.
                val reason = runCatching { JSONObject(reply).getJSONObject("error").getString("message") }
                    .getOrDefault(reply.take(ERROR_TEXT))
                throw AssistantError(status, reason)
            }
            return JSONObject(reply)
        } catch (e: IOException) {
            throw ServerApi.Unreachable(e)
        } finally {
            connection = null
            conn.disconnect()
        }
    }

    private companion object {
        const val API_VERSION = "2023-06-01"
        const val MAX_TOKENS = 1024
        val KEEP_TURNS = 8u
        val MAX_CHARS = 100_000u
        const val CONNECT_TIMEOUT_MS = 10_000
        const val READ_TIMEOUT_MS = 60_000
        const val ERROR_TEXT = 300
    }
}
