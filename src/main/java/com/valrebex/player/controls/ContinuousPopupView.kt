package com.valrebex.player.controls

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The "up next" popup shown at the end of a video: thumbnail, title and a countdown text that the
 * app fills once a second from the remaining seconds.
 */
class ContinuousPopupView(context: Context) : LinearLayout(context) {

    private val thumbnail = ImageView(context)
    private val title = TextView(context).apply { setTextColor(Color.WHITE) }
    private val description = TextView(context).apply { setTextColor(Color.WHITE) }
    private val handler = Handler(Looper.getMainLooper())
    private var onRemainingTimeUpdated: ((Int) -> Unit)? = null
    private var remaining = 0

    init {
        orientation = VERTICAL
        setBackgroundColor(0xCC000000.toInt())
        addView(thumbnail, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(title)
        addView(description)
    }

    fun setTitle(text: String?) {
        title.text = text
    }

    fun getThumbnailImageView(): ImageView = thumbnail

    fun getDescriptionTextView(): TextView = description

    fun setOnRemainingTimeUpdatedListener(listener: (seconds: Int) -> Unit) {
        onRemainingTimeUpdated = listener
        listener(remaining)
    }

    /** Counts down from [seconds] once a second, then runs [onFinished]. */
    internal fun startCountdown(seconds: Int, onFinished: () -> Unit) {
        remaining = seconds
        handler.removeCallbacksAndMessages(null)
        val tick = object : Runnable {
            override fun run() {
                onRemainingTimeUpdated?.invoke(remaining)
                if (remaining <= 0) {
                    onFinished()
                } else {
                    remaining--
                    handler.postDelayed(this, 1000L)
                }
            }
        }
        tick.run()
    }

    internal fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }
}
