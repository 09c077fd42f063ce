/*
 * Extension forms of the SubscriptionFormatting functions, each passing its receiver as the
 * subscription argument.
 */
@file:JvmName("SubscriptionFormattingExtensions")

package tv.vhx.ui.subscription.utils

import android.content.Context
import tv.vhx.inapp.Subscription

fun Subscription.formattedTitle(context: Context): String = formattedTitle(this, context)

fun Subscription.formattedDescription(context: Context): String = formattedDescription(this, context)
