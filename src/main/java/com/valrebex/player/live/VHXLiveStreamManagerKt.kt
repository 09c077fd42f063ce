package com.valrebex.player.live

import com.valrebex.player.core.PlaybackInfo
import com.valrebex.player.core.VimeoVideoPlayer
import com.valrebex.player.vhx.model.VHXVideoInfo

/**
 * Helper method to load the VHXVideoInfo into the player through a new VHXLiveStreamManager,
 * which is registered as a listener of the player.
 *
 * Returns the created `VHXLiveStreamManager` instance.
 */
fun VimeoVideoPlayer.loadVHXLiveVideo(
	videoInfo: VHXVideoInfo,
	buildPlaybackInfoCallback: ((VHXVideoInfo) -> PlaybackInfo)? = null,
	messageHandler: ((VHXLiveStreamManager.LiveEvent) -> Unit)? = null
): VHXLiveStreamManager {

	val liveStreamManager = VHXLiveStreamManager(this, messageHandler)

	// Set before loading so the first load can use the callback.
	liveStreamManager.setOnBuildingPlaybackInfo(buildPlaybackInfoCallback)
	// Registered before loading so player events caused by the load reach the manager.
	this.addVideoPlayerListener(liveStreamManager)

	liveStreamManager.loadVHXVideo(videoInfo)

	return liveStreamManager
}
