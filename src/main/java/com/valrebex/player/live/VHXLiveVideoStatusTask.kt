package com.valrebex.player.live

import com.valrebex.player.vhx.FetchListener
import com.valrebex.player.vhx.VHXClient
import com.valrebex.player.vhx.model.VHXVideoInfo

/**
 * A utility task that evaluates whether a VHXVideoInfo is ready or not to be played.
 * It runs every 5 seconds and looks for a started or ended status on a VHX live streaming video.
 * It stops and notifies a failure if the request fails 3 times. In case that one of those statuses are
 * found, it notifies a success passing the new videoInfo status.
 */
class VHXLiveVideoStatusTask(private val videoInfo: VHXVideoInfo, val observerCallback: (result: Result) -> Unit) {

	sealed class Result {
		class Success(val vhxVideoInfo: VHXVideoInfo): Result()
		class Failure(val throwable: Throwable?): Result()
	}

	/**
	 * Can be started only once; calling start() again throws IllegalThreadStateException.
	 */
	private val taskThread = Thread { request() }
	private var numberOfRetries = 0

	@Volatile
	var isCanceled = false
		private set

	fun start() {
		numberOfRetries = 1
		taskThread.start()
	}

	private fun request() {
		synchronized(isCanceled) {
			// Checked only before each request, so a response already in flight still notifies the
			// observer.
			if (isCanceled) {
				return
			}

			VHXClient.getInstance().loadVHXVideoInfo(videoInfo.vhxId, object : FetchListener<VHXVideoInfo> {

				override fun onSuccess(videoInfo: VHXVideoInfo) {

					when (videoInfo.liveStatus) {

						VHXVideoInfo.LiveStatus.STARTED, VHXVideoInfo.LiveStatus.ENDED -> {
							isCanceled = true
							observerCallback(Result.Success(videoInfo))
						}

						else -> {
							// Retry after 5 seconds.
							Thread.sleep(5000)
							// Other live statuses retry indefinitely and do not count toward the
							// failure limit.
							request()
						}

					}

				}

				override fun onFailure(throwable: Throwable?) {
					// The count starts at 1, so failures at counts 1 and 2 retry and the third
					// failed request reports Failure.
					if (numberOfRetries != 3) {

						numberOfRetries++

						// Retry after 5 seconds.
						Thread.sleep(5000)
						request()
					} else {
						isCanceled = true
						observerCallback(Result.Failure(throwable))
					}
				}
			})
		}
	}

	fun stop() {
		synchronized(isCanceled) {
			isCanceled = true
		}
	}
}
