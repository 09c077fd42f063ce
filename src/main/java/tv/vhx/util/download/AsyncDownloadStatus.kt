package tv.vhx.util.download

import io.reactivex.Single
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.util.download.manager.offlineContentApi

/** The download state of a video; anything else, or a video never downloaded, is NOT_DOWNLOADED. */
val Item.asyncDownloadStatus: Single<VideoDownloadStatus>
    get() = if (this !is Video) Single.just(VideoDownloadStatus.NOT_DOWNLOADED) else offlineContentApi.get(id)
            .map { VideoDownloadStatus.from(it.status, it.reason) }
            .toSingle(VideoDownloadStatus.NOT_DOWNLOADED)
            .onErrorReturnItem(VideoDownloadStatus.NOT_DOWNLOADED)
