/*
 * Draws a black overlay with a centred white message and a retry button. showAs shows the message
 * for an ErrorType and makes the view visible, hide takes it out of layout, and setActionPressed
 * connects the retry tap to the caller's action. A tap on retry does nothing until
 * setActionPressed has been called, because the button has no listener before then.
 */
package tv.vhx.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import tv.vhx.R

/**
 * Covers the player with a message telling why playback failed and a retry button.
 */
class VideoErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /**
     * Each constant holds the string resource to show for that error, and showAs passes it
     * straight to setText.
     */
    enum class ErrorType(val message: Int) {
        TIMEOUT(R.string.video_error_timeout),
        CAST_DRM(R.string.video_error_cast_drm),
        CAST(R.string.video_error_cast),
        NETWORK(R.string.video_error_network),
        GENERIC(R.string.video_error_generic)
    }

    private val messageView = TextView(context).apply {
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
    }
    private val retryButton = Button(context).apply { setText(R.string.video_error_retry) }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        setBackgroundColor(Color.BLACK)
        // A clickable overlay consumes taps itself, so they do not pass to the views behind it.
        isClickable = true
        addView(messageView)
        addView(retryButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER })
    }

    fun setActionPressed(action: () -> Unit) {
        retryButton.setOnClickListener { action() }
    }

    fun showAs(type: ErrorType) {
        messageView.setText(type.message)
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
