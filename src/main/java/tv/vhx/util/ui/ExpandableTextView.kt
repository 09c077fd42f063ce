/*
 * A text view that toggles between three lines and all lines when tapped, unless it is set to be
 * always expanded. updateLines turns both flags into maxLines.
 */
package tv.vhx.util.ui

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import tv.vhx.extension.toHtml

/** A description that shows a few lines and expands to all of them when tapped. */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    private var expanded = false
    private var alwaysExpanded = false

    init {
        setOnClickListener {
            if (!alwaysExpanded) {
                // Taps are ignored while the view is always expanded. The expanded flag keeps its
                // value for when that setting is turned off.
                expanded = !expanded
                updateLines()
            }
        }
        updateLines()
    }

    fun setDescriptionHtml(html: String?) {
        // Null shows as empty text. The HTML is rendered to plain text, dropping its styling, and
        // then trimmed.
        text = (html ?: "").toHtml().toString().trim()
    }

    fun setAlwaysExpanded(expanded: Boolean) {
        alwaysExpanded = expanded
        updateLines()
    }

    private fun updateLines() {
        maxLines = if (expanded || alwaysExpanded) Int.MAX_VALUE else COLLAPSED_LINES
    }

    companion object {
        private const val COLLAPSED_LINES = 3
    }
}
