package tv.vhx.comment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.comment.Comment

/**
 * One comment shown over the video's info: who wrote it and the text, with a close button.
 */
class CommentDetailFragment : Fragment() {

    enum class Action { REQUEST_PERMISSION, DISMISS, SIGN_IN }

    companion object {
        private const val VIDEO_ID = "CommentDetailFragment.CommentVideoId"
        private const val AUTHOR = "CommentDetailFragment.Author"
        private const val TEXT = "CommentDetailFragment.Text"

        fun newInstance(video: Video, comment: Comment, onAction: (Action) -> Unit): CommentDetailFragment =
            CommentDetailFragment().apply {
                arguments = Bundle().apply {
                    putLong(VIDEO_ID, video.id)
                    putString(AUTHOR, comment.name)
                    putString(TEXT, comment.description)
                }
                this.onAction = onAction
            }
    }

    private var onAction: ((Action) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_comment_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.comment_detail_author).text = arguments?.getString(AUTHOR)
        view.findViewById<TextView>(R.id.comment_detail_text).text = arguments?.getString(TEXT)
        view.findViewById<View>(R.id.comment_detail_close).setOnClickListener {
            fragmentManager?.popBackStack()
            onAction?.invoke(Action.DISMISS)
        }
        updateCommentPermissions()
    }

    fun updateCommentPermissions() {
        view?.findViewById<TextView>(R.id.comment_detail_reply)?.apply {
            val loggedIn = VHXApplication.preferences.isLoggedIn()
            setText(if (loggedIn) R.string.comment_reply else R.string.comment_sign_in)
            setOnClickListener { onAction?.invoke(if (loggedIn) Action.REQUEST_PERMISSION else Action.SIGN_IN) }
        }
    }
}
