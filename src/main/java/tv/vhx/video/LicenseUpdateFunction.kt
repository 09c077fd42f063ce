/*
 * Rx mapping from an offline video to the Single returned by its updateLicense call, using the
 * held context. VideoLoadHandler flat-maps completed DRM downloads through it.
 */
package tv.vhx.video

import android.content.Context
import io.reactivex.Single
import io.reactivex.functions.Function
import tv.vhx.api.models.video.OfflineVideo
import tv.vhx.api.models.video.updateLicense

class LicenseUpdateFunction(private val context: Context): Function<OfflineVideo, Single<OfflineVideo>> {
    override fun apply(it: OfflineVideo): Single<OfflineVideo> {
        return it.updateLicense(
            context
        )
    }
}
