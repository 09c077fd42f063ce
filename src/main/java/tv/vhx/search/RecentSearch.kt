package tv.vhx.search

import android.content.Context

/**
 * The user's recent search queries, newest first, kept in the app's shared preferences.
 */
object RecentSearch {

    private const val PREFERENCES_NAME = "RecentSearch"
    private const val KEY = "RecentSearch.queries"
    private const val MAX_SEARCHES = 10

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getRecentSearches(context: Context): List<String> =
        preferences(context).getString(KEY, null)?.split('\n')?.filter { it.isNotBlank() }.orEmpty()

    private fun save(context: Context, searches: List<String>) {
        preferences(context).edit().putString(KEY, searches.joinToString("\n")).apply()
    }

    /**
     * Adds [query] on top of the list. Returns false when it was already listed (the list is then
     * left as it is).
     */
    fun addRecentSearch(context: Context, query: String): Boolean {
        val text = query.trim().replace('\n', ' ')
        val searches = getRecentSearches(context)
        if (text.isEmpty() || searches.contains(text)) return false
        save(context, (listOf(text) + searches).take(MAX_SEARCHES))
        return true
    }

    fun clearRecentSearch(context: Context, query: String) {
        save(context, getRecentSearches(context).filterNot { it == query.trim().replace('\n', ' ') })
    }
}
