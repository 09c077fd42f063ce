package tv.vhx.api.models.video.comment

import com.google.gson.annotations.SerializedName
import java.util.Date
import tv.vhx.api.models.Thumbnail
import tv.vhx.api.models.item.Item

/**
 * A viewer's comment on a video; [name] is the commenter and [description] the text.
 */
data class Comment(
        @SerializedName("id") override var id: Long = 0,
        @SerializedName("name") override var name: String? = null,
        @SerializedName("content") override var description: String? = null,
        @SerializedName("thumbnail") override var thumbnail: Thumbnail? = null,
        @SerializedName("created_at") override var createdAt: Date = Date(),
        @SerializedName("updated_at") override var updatedAt: Date = Date()
) : Item
