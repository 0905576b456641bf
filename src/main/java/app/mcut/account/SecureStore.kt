package app.mcut.account

import android.content.Context

/**
 * Secrets the app keeps (the app token, the assistant's API key), apart from the ordinary
 * settings, in a preference file of their own that only this app can read.
 */
class SecureStore(context: Context) {
    private val prefs = context.getSharedPreferences("secure", Context.MODE_PRIVATE)

    fun read(key: String): String? = prefs.getString(key, null)

    /** Null deletes the value. */
    fun write(key: String, value: String?) {
        prefs.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }
}
