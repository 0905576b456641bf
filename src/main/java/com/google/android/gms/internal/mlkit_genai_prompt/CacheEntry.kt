package com.google.android.gms.internal.mlkit_genai_prompt

import org.json.JSONObject

/** One entry of [CacheFileManager]'s cache index: its name, the name of its file, and its record in the index. */
interface CacheEntry {
    fun name(): String

    fun fileName(): String

    fun toJSONObject(): JSONObject
}
