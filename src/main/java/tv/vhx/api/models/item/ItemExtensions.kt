package tv.vhx.api.models.item

import android.text.Html
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.Video
import tv.vhx.util.Branded

/**
 * A video that is not free is locked until the user is signed in with a subscription to this
 * channel (a stored customer without it locks; none stored yet trusts the sign-in).
 */
val Item.isLocked: Boolean
    get() = this is Video && !isFree && VHXApplication.preferences.let {
        !it.isLoggedIn || it.customer?.hasSubscriptionFor(Branded.id) == false
    }

/** The thumbnail shown in lists: the medium size, else any other size; for a video its still. */
val Item.listThumbnail: String?
    get() = thumbnail?.let { it.medium ?: it.large ?: it.small ?: it.source }

/** The description with its HTML tags removed, "" without one. */
val Item.descriptionPlainText: String
    get() = description?.let { Html.fromHtml(it).toString().trim() }.orEmpty()

/** The description as HTML, as the API sends it. */
val Item.descriptionHtml: String?
    get() = if (this is Video) description ?: shortDescription else description

fun Item.getNameOrEmpty(): String = name.orEmpty()
