package com.google.android.gms.internal.mlkit_genai_prompt

import org.json.JSONObject

/** Makes a cache entry back from its record in [CacheFileManager]'s index. */
fun interface CacheEntryFactory {
    fun fromJson(json: JSONObject): CacheEntry
}
