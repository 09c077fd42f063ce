/*
 * A frame holding one centered text view whose text and background follow two flags. When live, it
 * shows the live word on the live color; otherwise it shows the label on the surface color, and a
 * null or empty label removes the background. setLabel and setLive each store their value and
 * redraw through updateText, so they can be called in any order.
 */
package tv.vhx.ui.live

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import tv.vhx.R

/**
 * The "LIVE" badge over a live video's thumbnail; a label replaces the word when the event is
 * not live (e.g. "Event ended").
 */
class LiveBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val labelTextView: TextView? = TextView(context).apply {
        setTextColor(ContextCompat.getColor(context, R.color.dark_theme_primary_text_color))
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        gravity = Gravity.CENTER
        // The padding is 4dp in pixels, doubled at the sides; at density 2 that is 16px left and
        // right and 8px top and bottom.
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(2 * padding, padding, 2 * padding, padding)
    }

    private var label: String? = null
    private var live = false

    init {
        addView(labelTextView)
        // The badge starts not live and without a label, so it begins with no background.
        setLive(false)
    }

    fun setLabel(label: String?) {
        this.label = label
        updateText()
    }

    fun setLive(live: Boolean) {
        this.live = live
        updateText()
    }

    private fun updateText() {
        // Live wins over any label, but the stored label is kept and shows again once live is set
        // to false.
        labelTextView?.text = if (live) context.getString(R.string.live_label) else label
        // Without a word to show, the badge draws nothing.
        when {
            live -> setBackgroundColor(ContextCompat.getColor(context, R.color.phone_live))
            label.isNullOrEmpty() -> background = null
            else -> setBackgroundColor(ContextCompat.getColor(context, R.color.phone_surface))
        }
    }
}
