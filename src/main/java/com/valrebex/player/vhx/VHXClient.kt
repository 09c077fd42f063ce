package com.valrebex.player.vhx

import com.valrebex.player.vhx.model.VHXVideoInfo
import io.reactivex.schedulers.Schedulers
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.branded.brandedProductApiClient

/**
 * Fetches what the player needs to know of a video (its live status) from the API. Callbacks run
 * on a background thread, so a listener may wait there before asking again.
 */
class VHXClient private constructor() {

    companion object {
        private val instance = VHXClient()

        @JvmStatic
        fun getInstance(): VHXClient = instance
    }

    fun loadVHXVideoInfo(vhxId: Long, listener: FetchListener<VHXVideoInfo>) {
        // Asks the server every time: a stored copy would hold an old status.
        VimeoOTTApiClient.brandedProductApiClient.video(vhxId).fetch()
            .subscribeOn(Schedulers.io())
            .subscribe(
                { video -> listener.onSuccess(VHXVideoInfo(video.id, VHXVideoInfo.LiveStatus.fromString(video.liveStatus))) },
                { error -> listener.onFailure(error) }
            )
    }
}
