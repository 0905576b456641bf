package app.mcut.ai

import android.content.Context
import app.mcut.account.forget
import app.mcut.server.StandInServer
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/** The AI project the seeded server holds: made by an AI client, two steps, both the AI's. */
const val AI_PROJECT = "ai-trip"

/** The media request the seeded server holds. */
const val REQUEST = "req-beach"

/**
 * The stand-in server, seeded for the developer account with an open media request and an
 * AI-made project whose history holds the AI's two steps; the project runs five minutes, so an
 * export of it is still running when a test acts on it.
 */
fun seededServer(folder: File): StandInServer {
    val dev = File(folder, "users/dev")
    File(dev, "requests/$REQUEST.json").apply { parentFile.mkdirs() }.writeText(
        JSONObject().put("client", "Claude").put("hint", "Two photos of the beach").put("kind", "image")
            .put("max_count", 2).put("message", "For the opening").put("status", "open").toString(),
    )
    fun text(id: String, at: Double, words: String, len: Double) = JSONObject().put("id", id).put("kind", "text")
        .put("track", "text").put("start", at).put("len", len).put("text", words)
    val empty = JSONObject().put("name", "Trip").put("aspect", "9:16").put("clips", JSONArray())
    val one = JSONObject(empty.toString()).put("clips", JSONArray().put(text("c1", 0.0, "Day one", 3.0)))
    val two = JSONObject(one.toString()).put("clips", JSONArray(one.getJSONArray("clips").toString()).put(text("c2", 3.0, "Day two", 300.0)))
    fun step(state: JSONObject) = JSONObject().put("label", "add_text").put("actor", "ai:mcp:Claude").put("state", state)
    File(dev, "projects/$AI_PROJECT.json").apply { parentFile.mkdirs() }.writeText(
        JSONObject().put("name", "Trip").put("revision", 2).put("duration", 303.0).put("updated", 1_700_000_000_000)
            .put("origin", "ai").put("finished", 1_700_000_000_000).put("message", "Made the titles")
            .put("client", "Claude").put("project", two)
            .put("history", JSONObject().put("undo", JSONArray().put(step(empty)).put(step(one))).put("redo", JSONArray()))
            .toString(),
    )
    return StandInServer(folder)
}

/** The assistant settings read afresh, from whatever the test put in their preferences. */
fun freshAssistant(context: Context) {
    forget(AssistantSettings::class.java, "prefs")
    AssistantSettings.init(context)
}
