package app.mcut.record

import android.content.Context
import android.content.SharedPreferences

/**
 * Prefs for the recorder sheet — which asks and notices were already made.
 */
object RecordPrefs {
    private const val PREFS = "record"
    private const val MIC_ASKED = "askedMicrophone"
    private const val RIGHTS_SHOWN = "rightsShown"

    fun micAsked(context: Context): Boolean =
        prefs(context).getBoolean(MIC_ASKED, false)

    fun markMicAsked(context: Context) {
        // Never cleared here, so micAsked stays true from then on.
        prefs(context).edit().putBoolean(MIC_ASKED, true).apply()
    }

    /** True exactly once — the first time the rights notice is asked for. */
    fun takeRightsNotice(context: Context): Boolean {
        val prefs = prefs(context)
        if (prefs.getBoolean(RIGHTS_SHOWN, false)) return false
        // apply writes to disk later, but the in-memory value changes at once, so the next call
        // returns false.
        prefs.edit().putBoolean(RIGHTS_SHOWN, true).apply()
        return true
    }

    private fun prefs(context: Context): SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
