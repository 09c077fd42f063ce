package tv.vhx.ui.subscription

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup

/**
 * The last step: shows its message until the step finishes the flow.
 */
class SuccessStepView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractStepView(context, attrs, defStyleAttr) {

    var message: String? = null
        set(value) {
            field = value
            titleTextView.text = value
        }

    override fun createContentView(container: ViewGroup?) = Unit
}
