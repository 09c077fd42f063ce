/*
 * Shows the prepared video detail fragment in the home activity, tagged with the fetch's video id
 * as text.
 */
package tv.vhx.home

import tv.vhx.video.VideoDetailFragment

internal class VideoNavigation(
        private val outer: HomeActivity.FetchAndOpenVideo,
        private val fragment: VideoDetailFragment
) : () -> Unit {

    override fun invoke() {
        outer.homeActivity.navigateToFragment(fragment, outer.videoId.toString())
    }

}
