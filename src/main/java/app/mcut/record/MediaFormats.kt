/*
 * Saves a MediaFormat as a JSON object and rebuilds it. toJson wraps each kept value in a one-key
 * object whose key names its type, and fromJson reads that key to pick the matching setter, so
 * both sides must agree on the tags i, l, f, s and b.
 */
package app.mcut.record

import android.media.MediaFormat
import android.util.Base64

import java.nio.ByteBuffer

import org.json.JSONObject

/**
 * A [MediaFormat]'s own keys and values, translated to JSON and back by hand.
 *
 * Only integer, long, float, string and byte buffer values are kept: another key's
 * value is dropped, never coerced into something it didn't say.
 */
object MediaFormats {
    fun toJson(format: MediaFormat): JSONObject =
        JSONObject().apply {
            for (key in format.keys) {
                put(
                    key,
                    when (format.getValueTypeForKey(key)) {
                        MediaFormat.TYPE_INTEGER -> JSONObject().put("i", format.getInteger(key))
                        MediaFormat.TYPE_LONG -> JSONObject().put("l", format.getLong(key))
                        // JSON has no float type, so the value goes out as a double and fromJson
                        // narrows it back to a float.
                        MediaFormat.TYPE_FLOAT -> JSONObject().put("f", format.getFloat(key).toDouble())
                        MediaFormat.TYPE_STRING -> JSONObject().put("s", format.getString(key))
                        MediaFormat.TYPE_BYTE_BUFFER ->
                            format.getByteBuffer(key)?.let { buffer ->
                                val bytes = ByteArray(buffer.remaining())
                                // Reading through a duplicate leaves the format's own buffer
                                // position unchanged; only the bytes from position to limit are
                                // kept.
                                buffer.duplicate().get(bytes)
                                JSONObject().put("b", Base64.encodeToString(bytes, Base64.NO_WRAP))
                            } ?: continue
                        else -> continue
                    },
                )
            }
        }

    fun fromJson(json: JSONObject): MediaFormat {
        val format = MediaFormat()
        for (key in json.keys()) {
            // Every value must be an object, or getJSONObject throws a JSONException.
            val entry = json.getJSONObject(key)
            // An entry with none of the five tags sets nothing.
            when {
                entry.has("i") -> format.setInteger(key, entry.getInt("i"))
                entry.has("l") -> format.setLong(key, entry.getLong("l"))
                entry.has("f") -> format.setFloat(key, entry.getDouble("f").toFloat())
                entry.has("s") -> format.setString(key, entry.getString("s"))
                entry.has("b") ->
                    format.setByteBuffer(key, ByteBuffer.wrap(Base64.decode(entry.getString("b"), Base64.NO_WRAP)))
            }
        }
        return format
    }
}
