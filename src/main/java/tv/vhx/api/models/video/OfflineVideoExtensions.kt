package tv.vhx.api.models.video

import android.content.Context
import io.reactivex.Single
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.brandedProductApiClient

/**
 * Refreshes the DRM details (license address, asset, merchant) of a downloaded video from the API
 * and stores them.
 */
fun OfflineVideo.updateLicense(context: Context): Single<OfflineVideo> =
        VimeoOTTApiClient.brandedProductApiClient.video(id).get()
                .map { video ->
                    copy(licenseUrl = video.drm?.getLicense() ?: licenseUrl,
                            assetId = video.drm?.assetId ?: assetId,
                            merchant = video.drm?.merchant ?: merchant)
                            .also { VimeoOTTApiClient.offlineContentApi.update(it) }
                }
