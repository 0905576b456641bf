package com.google.android.gms.internal.mlkit_genai_prompt

import org.json.JSONObject

/** One entry of [zzxg]'s cache index: its name, the name of its file, and its record in the index. */
interface zzxi {
    fun zza(): String

    fun zzb(): String

    fun toJSONObject(): JSONObject
}
