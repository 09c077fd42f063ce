package tv.vhx.tv

import android.support.v17.leanback.widget.DetailsOverviewLogoPresenter
import android.support.v17.leanback.widget.Presenter
import android.support.v4.view.ViewCompat
import android.view.View
import android.view.ViewGroup
import tv.vhx.R
import tv.vhx.tv.utils.VHXListItemThumbnailView

/**
 * The logo of a details row: the item's thumbnail, named for the shared-element transition. The
 * row is told the logo is bound once the image has loaded.
 */
class VHXListItemThumbnailPresenter(private val transitionName: String) : DetailsOverviewLogoPresenter() {

    override fun onCreateView(parent: ViewGroup): View {
        val resources = parent.resources
        return VHXListItemThumbnailView(parent.context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                    resources.getDimensionPixelSize(R.dimen.detail_thumb_width),
                    resources.getDimensionPixelSize(R.dimen.detail_thumb_height))
            ViewCompat.setTransitionName(this, transitionName)
        }
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        val holder = viewHolder as ViewHolder
        (holder.view as VHXListItemThumbnailView).bind((item as VHXListItemDetailsOverviewRow).vhxListItem, false) {
            holder.parentPresenter?.notifyOnBindLogo(holder.parentViewHolder)
        }
    }
}
