/*
 * Wraps each inflated content view in a shared layout that has a dim background and a card.
 * useModalLayout then sizes the card. When modal, the dim layer shows, the card is no wider than
 * R.dimen.modal_width and it gets vertical margins. Otherwise the card fills the screen. Setting
 * the flag applies it at once while a view exists; before inflate or after onDestroyView it only
 * stores the value, and inflate applies it later.
 */
package tv.vhx

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import tv.vhx.util.AuthenticationObserver
import tv.vhx.util.SizeHelper
import tv.vhx.util.connectivity.NoNetworkOverlayBaseFragment

/**
 * A fragment that can show as a card over a dimmed background (tablets) or fill the screen.
 * Tapping the dim background closes it.
 */
open class ModalBaseFragment : NoNetworkOverlayBaseFragment(), AuthenticationObserver {

    private var dimBackground: View? = null
    private var card: View? = null

    var useModalLayout: Boolean = false
        set(value) {
            field = value
            applyModalLayout()
        }

    /** The width the content has: the card's when modal, else the screen's. */
    val modalWidth: Int
        get() {
            // Falls back to the application context when detached, so the width can be read at any
            // time. Example: a 1080 px screen and a 600 px dimension give 600; a 480 px screen
            // gives 480.
            val context = context ?: VHXApplication.context
            val screenWidth = context.resources.displayMetrics.widthPixels
            return if (useModalLayout) Math.min(screenWidth, context.resources.getDimensionPixelSize(R.dimen.modal_width)) else screenWidth
        }

    override fun inflate(inflater: LayoutInflater, layoutId: Int, container: ViewGroup?): View? {
        val content = super.inflate(inflater, layoutId, container) ?: return null
        val root = inflater.inflate(R.layout.fragment_modal_base, container, false) as ViewGroup
        // The content is placed inside the card, and the wrapping root is returned in its place,
        // so subclasses get the modal frame without changing their layouts.
        dimBackground = root.findViewById<View>(R.id.modal_dim_background).apply {
            setOnClickListener { onDimBackgroundPressed() }
        }
        card = root.findViewById<ViewGroup>(R.id.modal_card).also {
            it.addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        applyModalLayout()
        return root
    }

    private fun applyModalLayout() {
        val card = card ?: return
        dimBackground?.visibility = if (useModalLayout) View.VISIBLE else View.GONE
        // The cast needs the card's parent to be a FrameLayout, as in fragment_modal_base; margins
        // go on the top and bottom only.
        card.layoutParams = (card.layoutParams as FrameLayout.LayoutParams).apply {
            width = if (useModalLayout) modalWidth else ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.MATCH_PARENT
            val margin = if (useModalLayout) card.resources.getDimensionPixelSize(R.dimen.modal_vertical_margin) else 0
            setMargins(0, margin, 0, margin)
        }
    }

    /** The dim background was tapped: closes the modal like the back button. */
    open fun onDimBackgroundPressed(): Unit? = activity?.onBackPressed()

    override fun onAuthenticateStateChanged(isAuthenticated: Boolean) {}

    override fun onDestroyView() {
        // Dropped along with the view, so until the next inflate applyModalLayout returns early.
        dimBackground = null
        card = null
        super.onDestroyView()
    }
}
