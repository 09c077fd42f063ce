/*
 * Room entity and Gson model for one file of a video, tied to its Video row by videoId. The
 * foreign key cascades, so deleting a video deletes its files. FileSize and Links are embedded, so
 * their fields are stored as columns of the same video_files table.
 */
package tv.vhx.api.models.video

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date
import tv.vhx.api.models.Link

/**
 * One rendition of a video (a format and quality); its stream address is [links].source.
 */
@Entity(
        tableName = "video_files",
        foreignKeys = [ForeignKey(entity = Video::class, parentColumns = ["id"], childColumns = ["videoId"], onDelete = ForeignKey.CASCADE)])
/**
 * videoId has no SerializedName, so Gson maps it by its own field name. It must match the id of a
 * stored Video for the foreign key to hold.
 */
data class VideoFile(
        @PrimaryKey @SerializedName("id") var id: Long = 0,
        var videoId: Long = 0,
        @SerializedName("format") var format: String? = null,
        @SerializedName("method") var method: String? = null,
        @SerializedName("quality") var quality: String? = null,
        @SerializedName("mime_type") var mimeType: String? = null,
        @SerializedName("created_at") var createdAt: Date? = null,
        @SerializedName("updated_at") var updatedAt: Date? = null,
        @SerializedName("codec") var codec: String? = null,
        @Embedded @SerializedName("size") var size: FileSize? = null,
        @Embedded @SerializedName("_links") var links: Links? = null
) {
    /**
     * Room reads an embedded object back as null when all of its columns are null, so size can be
     * null after a load.
     */
    data class FileSize(
            @SerializedName("bytes") var bytes: Long? = null,
            @SerializedName("formatted") var formatted: String? = null
    )

    /**
     * self, video and source are each embedded Link objects, and signature is a plain string
     * column.
     */
    data class Links(
            @SerializedName("self") var self: Link? = null,
            @SerializedName("video") var video: Link? = null,
            @SerializedName("source") var source: Link? = null,
            @SerializedName("signature") var signature: String? = null
    )
}
