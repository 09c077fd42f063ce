package tv.vhx.util.connectivity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import tv.vhx.BaseFragment
import tv.vhx.R

/** A fragment whose content can be covered by a "no network" overlay with a retry button. */
open class NoNetworkOverlayBaseFragment : BaseFragment() {

    private var overlayHost: FrameLayout? = null
    private var overlay: View? = null

    override fun inflate(inflater: LayoutInflater, layoutId: Int, container: ViewGroup?): View? {
        val content = super.inflate(inflater, layoutId, container) ?: return null
        return FrameLayout(inflater.context).also {
            it.layoutParams = content.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            it.addView(content, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            overlayHost = it
            overlay = null
        }
    }

    fun showNoNetworkOverlay() {
        val host = overlayHost ?: return
        val shown = overlay ?: LayoutInflater.from(host.context).inflate(R.layout.no_network_overlay, host, false).also {
            it.findViewById<View>(R.id.no_network_retry).setOnClickListener { onNetworkRetry() }
            host.addView(it)
            overlay = it
        }
        shown.visibility = View.VISIBLE
        shown.bringToFront()
    }

    fun hideNoNetworkOverlay() {
        overlay?.visibility = View.GONE
    }

    /** The retry button was pressed; subclasses call super, then load again. */
    open fun onNetworkRetry() {
        hideNoNetworkOverlay()
    }

    override fun onDestroyView() {
        overlayHost = null
        overlay = null
        super.onDestroyView()
    }
}
