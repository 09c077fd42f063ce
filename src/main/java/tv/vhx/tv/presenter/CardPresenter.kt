package tv.vhx.tv.presenter

import android.support.v17.leanback.widget.Presenter
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import tv.vhx.R
import tv.vhx.api.models.item.Item
import tv.vhx.util.ui.theme.ThemeManager

/**
 * Draws every cell of a card row as a VHXListItemCardView: an Item as its card, a String (the
 * count card at the end of a row) as a card titled with it, and null (a placeholder) as an empty
 * card.
 */
class CardPresenter(private val showParent: Boolean, private val showProgress: Boolean) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val context = parent.context
        return ViewHolder(VHXListItemCardView(context,
                ContextCompat.getColor(context, R.color.menu_color), ThemeManager.getAccentColor(context)))
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val card = viewHolder.view as VHXListItemCardView
        if (item is Item) {
            card.bind(item, showParent, showProgress)
        } else {
            card.titleText = item as? String
            card.contentText = null
            card.mainImage = null
            card.showLockOverlay = false
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder.view as VHXListItemCardView).mainImage = null
    }
}
