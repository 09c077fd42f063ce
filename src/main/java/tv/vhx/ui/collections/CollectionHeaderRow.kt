/*
 * Header row for a collection list, with a title that can act as a dropdown and an optional sort
 * button. Assigning a callback shows its control and wires its click, and assigning null hides or
 * clears it again. Each click disables the control for one second before running the callback, so
 * extra taps in that second do nothing. The init block inflates the layout and picks the tablet or
 * phone horizontal padding.
 */
package tv.vhx.ui.collections

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.util.Device
import tv.vhx.util.ui.theme.ThemeManager

class CollectionHeaderRow @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyle: Int = 0
) : RelativeLayout(context, attributeSet, defStyle) {

    private val headerTextView: TextView
    private val headerSortButton: View

    /**
     * After null is assigned, the getter returns an empty string, because TextView keeps null text
     * as empty.
     */
    var title: String?
        get() = headerTextView.text?.toString()
        set(value) {
            headerTextView.text = value
        }

    var onSortButtonAction: (() -> Unit)? = null
        set(value) {
            field = value
            // The initial null is stored without running this setter, so the sort button keeps its
            // layout visibility until something is assigned.
            if (value != null) {
                headerSortButton.visibility = View.VISIBLE
                headerSortButton.setOnClickListener {
                    // Disabled before the callback runs, and turned back on 1000 ms later by the
                    // posted runnable.
                    headerSortButton.isEnabled = false
                    headerSortButton.postDelayed({
                        headerSortButton.isEnabled = true
                    }, TimeUnit.SECONDS.toMillis(1))
                    // Calls the captured value, so the listener keeps this callback even if the
                    // field is reassigned later without going through this setter.
                    value()
                }
            } else {
                headerSortButton.visibility = View.GONE
                headerSortButton.setOnClickListener(null)
            }
        }

    var onTitleDropdownAction: (() -> Unit)? = null
        set(value) {
            field = value
            if (value != null) {
                headerTextView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(context, ThemeManager.getAttributeDrawable(context, R.attr.dropDownCaretDrawable)), null)
                headerTextView.setOnClickListener {
                    headerTextView.isEnabled = false
                    headerTextView.postDelayed({
                        headerTextView.isEnabled = true
                    }, TimeUnit.SECONDS.toMillis(1))
                    value()
                }
            } else {
                // Passing null for all four sides removes the caret that was added with intrinsic
                // bounds.
                headerTextView.setCompoundDrawables(null, null, null, null)
                headerTextView.setOnClickListener(null)
            }
        }

    init {
        // Must come first, because the lookups below need the inflated children, and the property
        // setters use those views.
        inflate(context, R.layout.collection_header_row, this)

        headerTextView = findViewById(R.id.collection_select_button)
        headerSortButton = findViewById(R.id.collection_sort_button)

        val padding = when (Device.type) {
            Device.Type.TABLET -> resources.getDimensionPixelSize(R.dimen.tablet_browse_padding)
            else -> resources.getDimensionPixelSize(R.dimen.phone_browse_padding)
        }
        // Only left and right padding change, and nothing happens if the layout has no view with
        // this id.
        findViewById<View>(R.id.collection_header_content)?.run {
            setPadding(padding, paddingTop, padding, paddingBottom)
        }
    }
}
