@file:JvmName("SubscriptionFormatting")

package tv.vhx.ui.subscription.utils

import android.content.Context
import tv.vhx.R
import tv.vhx.inapp.Subscription

/**
 * The plan's name as the store gives it.
 */
fun formattedTitle(subscription: Subscription, context: Context): String = subscription.title.trim()

/**
 * The plan's price, after its free trial when it has one.
 */
fun formattedDescription(subscription: Subscription, context: Context): String =
    if (subscription.trialPeriod > 0) {
        context.getString(R.string.subscription_free_trial, subscription.trialPeriod, subscription.price)
    } else {
        subscription.price
    }
