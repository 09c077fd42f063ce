package tv.vhx.api.models.video

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.valrebex.player.vhx.model.Metadata
import java.util.Date
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.playstate.PlayState

/**
 * A video of the API. Its files and subtitles come embedded in the video payload ([embedded],
 * [tracks]) and are stored in their own tables.
 */
@Entity(tableName = "videos")
data class Video(
        @PrimaryKey @SerializedName("id") override var id: Long = 0,
        @SerializedName("name") override var name: String? = null,
        @SerializedName("description") override var description: String? = null,
        @SerializedName("created_at") override var createdAt: Date = Date(),
        @SerializedName("updated_at") override var updatedAt: Date = Date(),
        @SerializedName("title") var title: String? = null,
        @SerializedName("status") var status: String? = null,
        @SerializedName("uri") var uri: String? = null,
        @SerializedName("is_drm_enabled") var isDrmEnabled: Boolean = false,
        @SerializedName("is_free") var isFree: Boolean = false,
        @SerializedName("short_description") var shortDescription: String? = null,
        @SerializedName("is_commenting_enabled") var isCommentingEnabled: Boolean = false,
        @SerializedName("is_live_stream") var isLiveStream: Boolean = false,
        @SerializedName("live_status") var liveStatus: String? = null,
        @SerializedName("scheduled_at") var scheduledAt: Date? = null,
        @Embedded @SerializedName("thumbnail") override var thumbnail: Thumbnail = Thumbnail(),
        @Embedded(prefix = "video_links") @SerializedName("_links") var links: VideoLinks = VideoLinks(),
        @Embedded @SerializedName("duration") var duration: Duration = Duration(),
        @Embedded @SerializedName("metadata") var metadata: Metadata? = null,
        @Embedded @SerializedName("drm") var drm: DrmInfo? = null,
        @Ignore @SerializedName("_embedded") var embedded: VideoEmbedded? = null,
        @Ignore @SerializedName("tracks") var tracks: VideoTracks? = null
) : Item {

    /** The user's play state of this video, when known. */
    @Ignore
    var playState: PlayState? = null
}
