package tv.vhx.util

/**
 * Emails (or TV search queries) that switch the API endpoint instead of signing in.
 * [check] gives the base URL to switch to, or null for any other text.
 */
object SwitchAPIEndpointEmailChecker {

    /** The production API, the default of Preferences.baseUrl. */
    const val PRODUCTION_BASE_URL = "https://api.vhx.tv"
    const val QA_BASE_URL = "https://api.qa.ott.example"

    private val endpoints = mapOf(
            "switch.qa@api.endpoint" to QA_BASE_URL,
            "switch.production@api.endpoint" to PRODUCTION_BASE_URL
    )

    fun check(text: String): String? = endpoints[text.trim().lowercase()]
}
