package app.mcut.editor

import android.content.Context

/**
 * The user's favorite (lifted) tools, in order, persisted to SharedPreferences so they survive an
 * app restart. Stored as a comma-joined string.
 */
object FavoriteTools {
    private const val PREFS = "settings"
    private const val KEY = "favoriteTools"

    /** The saved favorites, or an empty list if none are saved. */
    fun load(context: Context): List<String> =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY, null)
            ?.split(',')
            ?.filter { it.isNotEmpty() }
            ?: emptyList()

    /** Toggle [id]'s membership, persist, and return the new ordered list. */
    fun toggle(context: Context, id: String): List<String> {
        val current = load(context)
        // Removing keeps the rest in order and adding appends at the end. An id must not contain a
        // comma, or load would split it.
        val next = if (id in current) current - id else current + id
        // apply() writes in the background but updates the in-memory prefs at once, so a load
        // right after already sees next.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, next.joinToString(",")).apply()
        return next
    }
}
