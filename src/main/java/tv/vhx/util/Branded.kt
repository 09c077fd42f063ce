/*
 * Exposes brand settings as getters that read the resources again on every access, so nothing here
 * is cached. The two free-trial lengths are the exception: they are plain vars that start at 0 and
 * hold whatever is assigned.
 */
package tv.vhx.util

import tv.vhx.R
import tv.vhx.VHXApplication

/** The brand's settings, read from resources (res/values/branded_core.xml). */
object Branded {

    private fun string(id: Int) = VHXApplication.getString(id)
    private fun flag(id: Int) = VHXApplication.getBoolean(id)

    /**
     * getInteger yields an Int, which is widened to Long.
     */
    val id: Long get() = VHXApplication.res.getInteger(R.integer.branded_product_id).toLong()
    val name: String get() = string(R.string.app_name)
    val website: String get() = string(R.string.branded_website)
    val activateUrl: String get() = string(R.string.branded_activate_url)
    val supportEmail: String get() = string(R.string.branded_support_email)
    val settingsUrl: String get() = string(R.string.branded_settings_url)
    val privacyPolicyUrl: String get() = string(R.string.branded_privacy_policy_url)

    val termsOfServiceUrl: String
        get() = string(R.string.branded_terms_of_service_url)

    val signInOnly: Boolean
        /**
         * Without this JVM name the getter would compile to getSignInOnly() and clash with the
         * function declared just below.
         */
        @JvmName("signInOnly") get() = flag(R.bool.branded_sign_in_only)

    fun getSignInOnly(): Boolean = signInOnly

    val isAvod: Boolean
        /**
         * The getter would otherwise compile to isAvod() and clash with the function declared just
         * below.
         */
        @JvmName("avod") get() = flag(R.bool.branded_avod)

    fun isAvod(): Boolean = isAvod

    val hasPassword: Boolean get() = flag(R.bool.branded_has_password)
    val allowRestoringPurchases: Boolean get() = flag(R.bool.branded_allow_restoring_purchases)
    val hasFreeTrial: Boolean get() = flag(R.bool.branded_has_free_trial)
    val hideSeries: Boolean get() = flag(R.bool.branded_hide_series)
    val hideMovies: Boolean get() = flag(R.bool.branded_hide_movies)

    val monthlySubscriptionId: String get() = string(R.string.branded_monthly_subscription_id)
    val yearlySubscriptionId: String get() = string(R.string.branded_yearly_subscription_id)

    /** Free trial lengths in days, as the store reports them. */
    var svodMonthlyFreeTrialLength: Int = 0
    var svodYearlyFreeTrialLength: Int = 0

    val clientId: String get() = string(R.string.branded_client_id)
    val clientSecret: String get() = string(R.string.branded_client_secret)

    /** Blank when the brand has no Branch key: Branch is then left out. */
    fun getBranchKey(): String = string(R.string.branded_branch_key)

    fun forgotPasswordUrlForEmail(email: String): String =
            string(R.string.branded_forgot_password_url).format(android.net.Uri.encode(email))
}
