/*
 * Room entity for subtitles saved with an offline video, deleted along with that video by the
 * cascading foreign key. fromSubtitle copies a remote Subtitle's fields. VTT and SRT downloads
 * then each keep their own status, and a stored path is exposed only once its status is
 * downloaded, so toSubtitle and completed see only finished files.
 */
package tv.vhx.api.models.video.subtitle

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.ForeignKey
import android.arch.persistence.room.Index
import android.arch.persistence.room.PrimaryKey

import com.valrebex.player.core.Subtitle as VimeoPlayerSubtitle

import tv.vhx.api.models.video.OfflineVideo

@Entity(
        tableName = "offline_subtitles",
        foreignKeys = [
            ForeignKey(
                    entity = OfflineVideo::class,
                    parentColumns = arrayOf("id"),
                    childColumns = arrayOf("offlineVideoId"),
                    onDelete = ForeignKey.CASCADE)],
        indices = [Index(value = ["offlineVideoId"])])
data class OfflineSubtitle(
        @PrimaryKey override var id: Long = -1,
        @ColumnInfo(name = "offlineVideoId") override var videoId: Long = -1,
        override var label: String? = null,
        override var language: String? = null,
        override var languageCode: String? = null,
        override var kind: String? = null,
        @Embedded(prefix = "_links") override var links: SubtitleLinks? = null
) : ISubtitle {

    // Starts queued and takes the companion's STATUS values.
    @ColumnInfo(name = "vttDownloadStatus")
    var vttDownloadStatus: Int = STATUS_QUEUED

    @ColumnInfo(name = "srtDownloadStatus")
    var srtDownloadStatus: Int = STATUS_QUEUED

    // The getter reads null until the VTT status is downloaded, even if a path was stored earlier.
    var vttPath: String? = null
        get() = if (vttDownloadStatus == STATUS_DOWNLOADED) field else null

    var srtPath: String? = null
        get() = if (srtDownloadStatus == STATUS_DOWNLOADED) field else null

    // Passes local file paths instead of remote link addresses; each is null until its format
    // finishes downloading.
    override fun toSubtitle(): VimeoPlayerSubtitle = VimeoPlayerSubtitle(label, srtPath, vttPath).also {
        it.languageCode = languageCode ?: language
    }

    // True when at least one format is downloaded and has a path set.
    val completed: Boolean
        get() = vttPath != null || srtPath != null

    val isVttQueued: Boolean
        get() = vttDownloadStatus == STATUS_QUEUED

    val isSrtQueued: Boolean
        get() = srtDownloadStatus == STATUS_QUEUED

    companion object {

        const val STATUS_QUEUED = 0
        const val STATUS_DOWNLOADING = 1
        const val STATUS_DOWNLOADED = 2

        /**
         * Equal subtitles hash alike, so they get the same id; the value is widened to Long before
         * abs, so Int.MIN_VALUE gives 2147483648, not a negative id.
         */
        fun fromSubtitle(subtitle: Subtitle) = OfflineSubtitle(
                // derive the id of this offline subtitle from the subtitle's hash code
                Math.abs(subtitle.hashCode().toLong()),
                subtitle.videoId,
                subtitle.label,
                subtitle.language,
                subtitle.languageCode,
                subtitle.kind,
                subtitle.links)
    }
}
