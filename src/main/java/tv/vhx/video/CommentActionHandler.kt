/*
 * Callback for actions from the comment detail screen. A permission request is forwarded to the
 * video fragment as an authorized COMMENT action, a dismissal refreshes the pager's comments, and
 * every other action is ignored.
 */
package tv.vhx.video

import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.comment.Comment
import tv.vhx.comment.CommentDetailFragment

class CommentActionHandler(
    private val video: Video,
    private val fragment: VideoDetailFragment,
    private val comment: Comment
) : (CommentDetailFragment.Action) -> Unit {
    override fun invoke(action: CommentDetailFragment.Action) {
        when (action) {
            CommentDetailFragment.Action.REQUEST_PERMISSION -> {
                fragment.dispatchAuthorizedAction(VideoDetailFragment.AuthorizedAction.COMMENT)
            }
            CommentDetailFragment.Action.DISMISS -> {
                // If the fragment has no pager adapter, the dismissal does nothing.
                fragment.videoPagerAdapter?.refreshComments()
            }
            else -> {
            }
        }
    }
}
