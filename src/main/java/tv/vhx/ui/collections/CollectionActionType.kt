/*
 * Defines the actions a collection screen can report; SelectedItem carries the whole list and a
 * position rather than the chosen item.
 */
package tv.vhx.ui.collections

import android.view.View
import tv.vhx.api.models.item.Item

sealed class CollectionActionType {
    class SelectedItem(
        val view: View?,
        val position: Int,
        val elements: List<Item>,
        val onFullscreen: Boolean = false) : CollectionActionType() {

        /**
         * Looked up on each read, and null when position is outside the list, for example -1.
         */
        val item get() = elements.getOrNull(position)
    }
    class WatchTrailer(val trailerId: Long) : CollectionActionType()
    object PermissionRequired : CollectionActionType()
    object NetworkError : CollectionActionType()
}
