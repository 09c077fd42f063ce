package tv.vhx.tv.presenter

import android.support.v17.leanback.widget.Presenter
import android.view.ViewGroup
import android.widget.ProgressBar
import tv.vhx.R

/**
 * The cell of the trailing row while more rows are still to come: a spinner.
 */
class LoadingPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val size = parent.resources.getDimensionPixelSize(R.dimen.spinner_width)
        return ViewHolder(ProgressBar(parent.context).apply { layoutParams = ViewGroup.LayoutParams(size, size) })
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {}

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
