/*
 * Purchase is both a Gson model read from API JSON and a Room row in the purchases table, with the
 * thumbnail and links flattened into its columns. Its helper methods read the links and the expiry
 * fields to produce a site id, a videos URL, a display label and a rental expiry check. Those
 * fields are expiresAt, lastApiSync and expiresInDays, and none of the helpers change any state.
 */
package tv.vhx.api.models.purchase

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import com.google.gson.annotations.SerializedName

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item
import tv.vhx.util.time.ReadableRelativeTimeSpan

@Entity(tableName = "purchases")
data class Purchase(
        @PrimaryKey
        @SerializedName("id")
        override var id: Long = 0,
        @SerializedName("title")
        override var name: String = "",
        @SerializedName("description")
        override var description: String? = null,
        @SerializedName("thumbnail")
        @Embedded
        override var thumbnail: Thumbnail? = Thumbnail(),
        @SerializedName("created_at")
        override var createdAt: Date = Date(),
        @SerializedName("updated_at")
        override var updatedAt: Date = Date(),
        @SerializedName("purchased_at")
        var purchasedAt: Date = Date(),
        @SerializedName("expires_at")
        var expiresAt: Date? = null,
        var lastApiSync: Date = Date(),
        @SerializedName("expires_in_days")
        var expiresInDays: Long = 3,
        @SerializedName("purchase_type")
        var purchaseType: String? = null,
        @SerializedName("videos_count")
        var videosCount: Int = 0,
        @SerializedName("_links")
        @Embedded
        var links: PackageLinks = PackageLinks()
) : Item {

    /**
     * Returns the text after the last slash of the site href, so an href ending in "/sites/42"
     * yields "42". With no slash, lastIndexOf gives -1, the start index becomes 0 and the whole
     * href is returned. A trailing slash yields an empty string, and a missing link or href yields
     * null.
     */
    fun getSiteId(): String? {
        links.site?.let { link ->
            link.href?.let { siteHref ->
                val lastSlashIndex = siteHref.lastIndexOf("/") + 1
                return siteHref.substring(lastSlashIndex)
            }
        }
        return null
    }

    fun getVideosUrl(): String? {
        links.videos?.let { videos ->
            return videos.href
        }

        return null
    }

    /**
     * Builds a label from the original text, a " • " separator (only when that text is non-empty)
     * and an expiry phrase. Without expiresAt the original is returned unchanged, with null turned
     * into an empty string.
     */
    fun appendExpirationDateTo(original: String?): SpannableString {
        expiresAt?.let { expires ->
            var returnString = original ?: ""
            if (returnString.isNotEmpty()) {
                returnString += " • "
            }

            if (expires.before(Date())) {
                // Only the "expired" label is colored, not the original text or the separator
                val expiredStart = returnString.length
                returnString += VHXApplication.context.getString(R.string.purchases_option_expired)
                val color = VHXApplication.getColor(R.color.offline_video_cancel)
                val spannableString = SpannableString(returnString)
                spannableString.setSpan(ForegroundColorSpan(color), expiredStart, returnString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                return spannableString
            } else {
                // The current time is read again after the before() check, so diff can still be
                // zero or negative. That case gets the download_expired text instead of a time
                // span. For example, an expiry 90 minutes ahead gives diff 5,400,000 ms, which is
                // formatted in minutes.
                val current = Calendar.getInstance()
                val diff = expires.time - current.time.time
                val timespan = if (diff > 0L) {
                    VHXApplication.context.getString(R.string.purchases_available, ReadableRelativeTimeSpan.fromMilliseconds(diff, ReadableRelativeTimeSpan.TimeSpanUnit.MINUTES))
                } else {
                    VHXApplication.getString(R.string.download_expired)
                }
                return SpannableString(returnString + timespan)
            }
        }
        return SpannableString(original ?: "")
    }

    /**
     * Only purchases whose purchaseType equals "rental" can expire. Any other type, including
     * null, always returns false.
     */
    fun isExpired(): Boolean {
        if (purchaseType == PURCHASE_TYPE_RENTAL) {
            var expired: Boolean

            if (expiresAt != null) {
                val d1: Long = Date().time
                val d2: Long? = expiresAt?.time
                expired = d2!! < d1
            } else {
                // Without an expiry date, the rental lasts expiresInDays from the last API sync
                val now = Date().time
                val lastSynced = lastApiSync.time
                // With the default expiresInDays of 3, the rental expires 259,200,000 ms after
                // lastApiSync.
                val duration = lastSynced + TimeUnit.DAYS.toMillis(expiresInDays)
                expired = duration < now
            }

            return expired
        } else {
            return false
        }
    }

    companion object {
        const val PURCHASE_TYPE_RENTAL = "rental"
        const val RENTAL_DEFAULT_EXPIRATION_LENGTH = 260000000L
    }
}
