package app.mcut.account

import org.json.JSONArray
import org.json.JSONObject

// Reading the server's JSON: absent keys and JSON null both give null, an absent array none.

fun JSONObject.optLongOrNull(key: String): Long? = if (isNull(key)) null else optLong(key)

fun JSONObject.optStringOrNull(key: String): String? = if (isNull(key)) null else optString(key)

fun objects(array: JSONArray?): List<JSONObject> = List(array?.length() ?: 0) { array!!.getJSONObject(it) }

fun strings(array: JSONArray?): List<String> = List(array?.length() ?: 0) { array!!.getString(it) }
