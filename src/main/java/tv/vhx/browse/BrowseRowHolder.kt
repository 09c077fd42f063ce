/*
 * Holds one browse row, either a featured pager or a regular horizontal list, chosen by which
 * RecyclerView id the inflated layout contains. The constructor sizes or pads that list and makes
 * the title report taps. bind records the row position, then attaches the row adapter in the
 * featured or the regular way. Rows can share item views through setRecycledViewPool.
 */
package tv.vhx.browse

import android.content.res.Configuration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import tv.vhx.BaseHolder
import tv.vhx.R
import tv.vhx.util.Device
import tv.vhx.util.SizeHelper
import java.util.concurrent.TimeUnit

class BrowseRowHolder(itemView: View, private var onActionListener: BrowseAdapter.OnActionListener? = null) : BaseHolder(itemView) {

    companion object {
        private const val INITIAL_PRE_FETCH_TABLET: Int = 4
        private const val INITIAL_PRE_FETCH_PHONE: Int = 3
    }

    private var rowList: RecyclerView? = itemView.findViewById(R.id.browse_row_list)
    private val pageIndicator: ScrollingPagerIndicator? = itemView.findViewById(R.id.page_indicator)
    private val title: TextView? = itemView.findViewById(R.id.browse_list_cell_title)
    private val titleWrapper: View? = itemView.findViewById(R.id.browse_row_title_wrapper)

    private var rowPosition = -1

    init {
        val context = itemView.context
        val resources = context.resources

        // A layout without browse_row_list is the featured layout; PagerSnapHelper makes it settle
        // on one item at a time.
        if (rowList == null) { // Special case for featured row
            rowList = itemView.findViewById(R.id.featured_collection_view)
            rowList?.let {
                it.setHasFixedSize(true)

                PagerSnapHelper().attachToRecyclerView(it)

                if (SizeHelper.isTablet(context)) {
                    val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

                    val heightFactor = when (isLandscape) {
                        true -> 1f
                        false -> 0.84f
                    }

                    // Tablet height is the longer screen side times 3/8, scaled by heightFactor,
                    // e.g. a 1920 side gives 720 in landscape and about 604 in portrait.
                    it.layoutParams.height = ((SizeHelper.getBiggerScreenDimension(context) / (8f / 3f)) * heightFactor).toInt()
                } else {
                    // Phone height is the shorter screen side divided by 1.125, e.g. 1080 gives
                    // 960.
                    it.layoutParams.height = (SizeHelper.getSmallerScreenDimension(context) / 1.125f).toInt()
                }
            }
        } else {
            val padding = when (SizeHelper.isTablet(context)) {
                true -> resources.getDimensionPixelSize(R.dimen.tablet_browse_padding)
                false -> resources.getDimensionPixelSize(R.dimen.phone_browse_padding)
            }

            // List side padding plus browse_item_padding equals the title padding, e.g. 48 minus 8
            // gives 40.
            val itemPadding = padding - resources.getDimensionPixelSize(R.dimen.browse_item_padding)

            titleWrapper?.setPadding(padding, titleWrapper!!.paddingTop, padding, titleWrapper!!.paddingBottom)

            rowList?.let {
                it.setHasFixedSize(true)
                it.setPadding(itemPadding, it.paddingTop, itemPadding, it.paddingBottom)

                (it.layoutManager as LinearLayoutManager).initialPrefetchItemCount = when (Device.type) {
                    Device.Type.TABLET -> INITIAL_PRE_FETCH_TABLET
                    else -> INITIAL_PRE_FETCH_PHONE
                }
            }
        }

        titleWrapper?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Disabling the title for one second drops repeated taps; rowPosition stays -1
                // until bind runs.
                view.isEnabled = false
                view.postDelayed({ view.isEnabled = true }, TimeUnit.SECONDS.toMillis(1))

                onActionListener?.onTitleClick(view, rowPosition)
            }
        })
    }

    private fun bindFeaturedRow(adapter: BrowseRowAdapter) {
        rowList?.let {
            it.adapter = adapter
            // The cache size equals the item count, so every featured page's view stays cached
            // once built and is not rebound.
            it.setItemViewCacheSize(adapter.itemCount)

            pageIndicator?.attachToRecyclerView(it)
        }
    }

    private fun bindRow(adapter: BrowseRowAdapter) {
        title?.text = adapter.collection.name
        // Passing false swaps in the adapter without first removing and recycling the current item
        // views.
        rowList?.swapAdapter(adapter, false)
    }

    fun setRecycledViewPool(sharedViewPool: RecyclerView.RecycledViewPool) {
        rowList?.setRecycledViewPool(sharedViewPool)
    }

    fun bind(adapter: BrowseRowAdapter, rowPosition: Int, useFeaturedLayout: Boolean = false) {
        // Stored before binding so that title taps report this row.
        this.rowPosition = rowPosition

        adapter.bindAdapterToRow(rowPosition)

        if (useFeaturedLayout) {
            bindFeaturedRow(adapter)
        } else if (!useFeaturedLayout) {
            bindRow(adapter)
        }
    }
}
