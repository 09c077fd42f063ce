/*
 * Hosts the TV video detail fragment, built from the intent's videoId, position and playlist
 * extras, with -1 when the id or position is absent.
 */
package tv.vhx.tv.video

import tv.vhx.tv.utils.BaseTvActivity

class TvVideoDetailActivity : BaseTvActivity<TvVideoDetailFragment>() {

    override fun instantiateContentFragment(): TvVideoDetailFragment {
        return TvVideoDetailFragment.newInstance(
                intent.getLongExtra("videoId", -1L),
                intent.getIntExtra("position", -1),
                intent.getParcelableExtra("playlist"))
    }
}
