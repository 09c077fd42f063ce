package tv.vhx.api.models.video

import android.arch.persistence.room.Embedded

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.Link

/**
 * DRM (Digital Rights Management) Info object
 *
 * A model that holds the merchant, the Widevine data and the asset id of a video
 */
data class DrmInfo(
        @SerializedName("merchant")
        var merchant: String? = null,

        @SerializedName("widevine")
        @Embedded
        var widevine: Widevine? = null,

        @SerializedName("asset_id")
        var assetId: String? = null
) {
    /**
     * Null when widevine, its links, or the license link is missing.
     */
    fun getLicense(): String? {
        return widevine?.links?.license?.href
    }
}
