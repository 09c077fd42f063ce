package tv.vhx

import android.support.v7.widget.RecyclerView

/** Base of the app's grid adapters; LegacyCustomSpanSizeLookup sizes cells by their view type. */
abstract class BaseAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>()
