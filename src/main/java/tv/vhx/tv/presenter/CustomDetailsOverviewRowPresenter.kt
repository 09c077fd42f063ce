/*
 * Invokes fastForward on the TvPlaybackFragment it is applied to.
 */
package tv.vhx.tv.presenter

import android.support.v17.leanback.widget.DetailsOverviewLogoPresenter
import android.support.v17.leanback.widget.FullWidthDetailsOverviewRowPresenter
import android.support.v17.leanback.widget.Presenter
import android.support.v17.leanback.widget.RowPresenter
import android.view.ViewGroup
import android.widget.TextView
import tv.vhx.R
import tv.vhx.tv.VHXListItemDetailsOverviewRow

class CustomDetailsOverviewRowPresenter : FullWidthDetailsOverviewRowPresenter {

    /**
     * Largest description-frame top padding seen so far; it only grows and feeds the logo's upward
     * offset.
     */
    var padding = 0

    constructor(detailsPresenter: Presenter) : super(detailsPresenter)
    constructor(detailsPresenter: Presenter, logoPresenter: DetailsOverviewLogoPresenter) : super(detailsPresenter, logoPresenter)

    override fun getLayoutResourceId(): Int = R.layout.tv_custom_details_overview

    override fun onLayoutLogo(viewHolder: FullWidthDetailsOverviewRowPresenter.ViewHolder, oldState: Int, logoChanged: Boolean) {
        if (viewHolder.detailsDescriptionFrame.paddingTop > padding) {
            padding = viewHolder.detailsDescriptionFrame.paddingTop
        }

        val logoViewHolder = viewHolder.logoViewHolder
        val logoView = logoViewHolder.view
        if (logoView != null) {
            val params = (logoView.layoutParams as ViewGroup.MarginLayoutParams)
            params.marginStart = logoView.resources.getDimensionPixelSize(R.dimen.lb_details_v2_actions_height)
            val scaleFactor = 0.7
            // Lifts the logo by 70% of the thumbnail height plus half the padding, e.g. height 200
            // and padding 40 give -(140.0) - 20 = -160; padding/2 is integer division.
            params.topMargin = ((-logoView.resources.getDimensionPixelSize(R.dimen.detail_thumb_height) * scaleFactor)- padding/2).toInt()
            logoView.layoutParams = params
        }
    }

    override fun onLayoutOverviewFrame(viewHolder: FullWidthDetailsOverviewRowPresenter.ViewHolder, oldState: Int, logoChanged: Boolean) {
        // True only when the row enters or leaves STATE_SMALL, e.g. SMALL to FULL gives true !=
        // false; a change between two non-small states gives false and skips relayout.
        val stateChanged = (oldState == FullWidthDetailsOverviewRowPresenter.STATE_SMALL) != (viewHolder.state == FullWidthDetailsOverviewRowPresenter.STATE_SMALL)
        if (stateChanged || logoChanged) {
            val resources = viewHolder.view!!.resources

            val detailsRightMargin = 0
            // Actions row starts after the thumbnail plus twice the actions height.
            val detailsLeftMargin = resources.getDimensionPixelSize(R.dimen.detail_thumb_width) + resources.getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) * 2
            val detailsTopMargin = 0
            val descTopPadding = resources.getDimensionPixelSize(R.dimen.tv_title_top_padding)

            if (viewHolder.overviewView != null) {
                val vhParams = viewHolder.overviewView.layoutParams as ViewGroup.MarginLayoutParams
                vhParams.rightMargin = detailsRightMargin
                vhParams.leftMargin = vhParams.rightMargin
                vhParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                viewHolder.overviewView.layoutParams = vhParams
            }

            val descriptionFrame = viewHolder.detailsDescriptionFrame
            if (descriptionFrame != null) {
                val dParams = descriptionFrame.layoutParams as ViewGroup.MarginLayoutParams
                // Subtracts the frame's own left padding so its content starts exactly one
                // actions-height in.
                dParams.marginStart = resources.getDimensionPixelSize(R.dimen.lb_details_v2_actions_height) - descriptionFrame.paddingLeft
                descriptionFrame.setPadding(descriptionFrame.paddingLeft, descTopPadding,
                        descriptionFrame.paddingRight, 0)
                descriptionFrame.layoutParams = dParams
            }

            val actionsRow = viewHolder.actionsRow
            if (actionsRow != null) {
                val aParams = actionsRow.layoutParams as ViewGroup.MarginLayoutParams
                aParams.marginStart = detailsLeftMargin
                aParams.height = resources.getDimensionPixelSize(R.dimen.lb_details_v2_actions_height)
                actionsRow.setPadding(0, detailsTopMargin, actionsRow.paddingRight, actionsRow.paddingBottom)
                actionsRow.layoutParams = aParams
            }

        }

    }

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)

        // Throws ClassCastException if the bound item is any other row type.
        val row = item as VHXListItemDetailsOverviewRow
        val expandedDetails = holder.view.findViewById<TextView?>(R.id.lb_details_description_body)
        // Posted to the view's queue, so it runs later on the UI thread; nothing is posted when
        // the layout lacks the description body view.
        expandedDetails?.post(DescriptionBodyRunnable(expandedDetails, row))
    }
}
