/*
 * A subtitle as parsed by Gson from JSON and stored by Room in the "subtitles" table, where it is
 * removed along with its Video by cascade. JSON "srclang" fills languageCode, and the "_links"
 * columns are stored with a "_links" prefix.
 */
package tv.vhx.api.models.video.subtitle

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.PrimaryKey

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.video.Video

@Entity(
        tableName = "subtitles",
        foreignKeys = [
            ForeignKey(
                    entity = Video::class,
                    parentColumns = arrayOf("id"),
                    childColumns = arrayOf("videoId"),
                    onDelete = ForeignKey.CASCADE)])
/**
 * With autoGenerate, Room treats an id of 0 as unset and assigns a new one on insert, so a parsed
 * id is kept only when it is nonzero.
 */
data class Subtitle(
        @SerializedName("id")
        @PrimaryKey(autoGenerate = true)
        override var id: Long = 0,

        override var videoId: Long = 0,

        @SerializedName("label")
        override var label: String? = null,

        @SerializedName("language")
        override var language: String? = null,

        @SerializedName("srclang")
        override var languageCode: String? = null,

        @SerializedName("kind")
        override var kind: String? = null,

        @SerializedName("_links")
        @Embedded(prefix = "_links")
        override var links: SubtitleLinks? = null
) : ISubtitle
