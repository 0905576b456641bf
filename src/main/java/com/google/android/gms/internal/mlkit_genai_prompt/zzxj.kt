package com.google.android.gms.internal.mlkit_genai_prompt

import org.json.JSONObject

/** Makes a cache entry back from its record in [zzxg]'s index. */
fun interface zzxj {
    fun zza(json: JSONObject): zzxi
}
