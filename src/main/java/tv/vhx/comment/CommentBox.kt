package tv.vhx.comment

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.LegacyApiServices
import tv.vhx.api.RestClient
import tv.vhx.api.models.video.Video
import tv.vhx.permission.PermissionManager

/**
 * The comment field under a video: posts the typed text as a comment on the video. A video that
 * takes no comments, or a viewer without access, gets the matching [Action] instead.
 */
class CommentBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    sealed class Action {
        object Forbidden : Action()
        object RequestPermission : Action()
        object CommentPosted : Action()
    }

    private val input: EditText
    private val postButton: TextView
    private var video: Video? = null
    private var onAction: ((Action) -> Unit)? = null

    init {
        View.inflate(context, R.layout.comment_box, this)
        input = findViewById(R.id.comment_box_input)
        postButton = findViewById(R.id.comment_box_post)
        postButton.setOnClickListener { post() }
    }

    fun configureForVideo(video: Video, onAction: (Action) -> Unit) {
        this.video = video
        this.onAction = onAction
        visibility = if (video.isCommentingEnabled) View.VISIBLE else View.GONE
        updateCommentBoxPermissions()
    }

    fun updateCommentBoxPermissions() {
        input.setHint(if (VHXApplication.preferences.isLoggedIn()) R.string.comment_hint else R.string.comment_sign_in)
    }

    private fun post() {
        val video = video ?: return
        val text = input.text.toString().trim()
        when {
            !VHXApplication.preferences.isLoggedIn() -> onAction?.invoke(Action.Forbidden)
            !PermissionManager.hasPermission() -> onAction?.invoke(Action.RequestPermission)
            text.isEmpty() -> Unit
            else -> {
                postButton.isEnabled = false
                Single.fromCallable {
                    val response = RestClient.create(LegacyApiServices::class.java)
                        .postComment(mapOf("video" to (video.links.self.href ?: video.id.toString()), "content" to text))
                        .execute()
                    if (!response.isSuccessful) throw IllegalStateException("comment not posted: ${response.code()}")
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                        onSuccess = {
                            postButton.isEnabled = true
                            input.setText("")
                            hideKeyboard()
                            onAction?.invoke(Action.CommentPosted)
                        },
                        onError = {
                            postButton.isEnabled = true
                            VHXApplication.showToast(R.string.please_try_again)
                        })
            }
        }
    }

    fun showKeyboard() {
        input.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard() {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(input.windowToken, 0)
        input.clearFocus()
    }
}
