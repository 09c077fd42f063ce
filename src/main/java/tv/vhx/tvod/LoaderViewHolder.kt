package tv.vhx.tvod

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * The row showing that the next page of a purchase's items is loading.
 */
class LoaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
