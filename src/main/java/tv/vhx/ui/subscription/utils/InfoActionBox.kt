/*
 * A horizontal row with a column of title and description on the left and an action button on the
 * right. The title and description setters write through to their text views, and a null or empty
 * description hides its line. setOnActionButtonPressed attaches the press action to the button.
 */
package tv.vhx.ui.subscription.utils

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import tv.vhx.R

/**
 * A box showing a title and a description, with an action button ("Edit") at its side.
 */
class InfoActionBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val titleView = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f) }
    private val descriptionView = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f) }

    val actionButton: View? = TextView(context).apply {
        setText(R.string.subscription_edit)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        isClickable = true
    }

    var title: String? = null
        set(value) {
            field = value
            titleView.text = value
        }

    var description: String? = null
        set(value) {
            field = value
            descriptionView.text = value
            // Hiding the description line lets the title sit alone in the column.
            descriptionView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

    init {
        orientation = HORIZONTAL
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleView)
            addView(descriptionView)
        }
        // A width of 0 with weight 1 makes the text column fill whatever width the button does not
        // use.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // The button is added last, so it sits at the right end with its own width.
        addView(actionButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnActionButtonPressed(action: () -> Unit) {
        actionButton?.setOnClickListener { action() }
    }
}
