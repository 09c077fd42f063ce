/*
 * Supplies a toolbar item that toggles the current video's place on the watch list. A click first
 * passes a permission check, which either flips the view at once or reports a Forbidden action.
 * Clicks are then debounced, so only the last permitted click in a burst sends an add or remove
 * request, and that request's result sets the selected state and shows a toast. onCreateActionView
 * must run before selected, onPerformDefaultAction or any click is used, since they all read the
 * lateinit view it creates.
 */
package tv.vhx.video

import android.content.Context
import android.support.v4.view.ActionProvider
import android.view.View
import android.widget.ImageView
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.Video
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.permission.PermissionManager
import tv.vhx.util.SizeHelper

class WatchListActionProvider(context: Context) : ActionProvider(context) {

    // private

    private lateinit var view: View

    /**
     * Set through setOnActionListener and called only for clicks made without permission, so it
     * must be set before such a click or the lateinit read throws.
     */
    private lateinit var onActionListener: (VHXVideoActionBar.Action) -> Unit

    // public

    var video: Video? = null
    /**
     * Backed directly by the view, so it can show a state the server has not confirmed yet, since
     * each permitted click flips it before any request runs.
     */
    var selected: Boolean
        get() = view.isSelected
        set(value) = run { view.isSelected = value }

    // methods

    override fun onCreateActionView(): View {
        this.view = ImageView(context).apply {
            setImageResource(R.drawable.my_list_button_light)

            scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The same SizeHelper result for 48f becomes both minimum width and minimum height, so
            // the icon sits centered in a square at least that large.
            SizeHelper.getPixels(context, 48f).apply {
                minimumWidth = this
                minimumHeight = this
            }
        }

        RxView.clicks(view)
                .map { PermissionManager.hasPermission() }
                .doOnNext {
                    // The flip happens before the 500 ms debounce, so two quick permitted taps
                    // cancel out on screen, and only the last click's value goes on to the
                    // request.
                    if (it) {
                        selected = !selected
                    } else {
                        // A forbidden click emits false; if it is the last click within 500 ms,
                        // the filter drops it and no request is sent for that burst.
                        selected = false
                        onActionListener(VHXVideoActionBar.Action.Forbidden(VHXVideoActionBar.Action.Forbidden.Target.WATCH_LIST))
                    }
                }
                .debounce(500L, TimeUnit.MILLISECONDS)
                .filter { it }
                .flatMapMaybe {
                    // If video is null, the mapper returns null instead of a Maybe, and the stream
                    // ends with an error that goes to onError below.
                    VimeoOTTApiClient.brandedProductApiClient.myListManager.let { manager ->
                        video?.let { video ->

                            val isOnMyList: Boolean = manager.isOnMyList(video)

                            // The request is chosen from the list manager's state, not from the
                            // view, and its result replaces the view state. A failed request tells
                            // which one failed, sets the view back to the list manager's state and
                            // ends only itself, so later clicks still reach the API.
                            if (isOnMyList) {
                                manager.removeFromWatchlist(video)
                            } else {
                                manager.addToWatchlist(video)
                            }.toSingle { !isOnMyList }
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnError {
                                        VHXApplication.showToast(if (isOnMyList) R.string.my_list_remove_failed else R.string.my_list_add_failed)
                                        selected = isOnMyList
                                    }
                                    .toMaybe()
                                    .onErrorComplete()
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { selected ->
                            view.isSelected = selected

                            when (selected) {
                                // The value comes from toSingle { !isOnMyList }: an add, where
                                // isOnMyList was false, emits true and shows the added toast.
                                true -> VHXApplication.showToast(R.string.my_list_added)
                                false -> VHXApplication.showToast(R.string.my_list_removed)
                            }
                        },
                        onError = {
                            when {
                                // Reached only when no request could be made (no video yet).
                                // The click had flipped the view, so selected tells which request
                                // was wanted. Flipping it again restores the earlier state.
                                selected -> VHXApplication.showToast(R.string.my_list_add_failed)
                                !selected -> VHXApplication.showToast(R.string.my_list_remove_failed)
                            }

                            selected = !selected
                        }
                )

        return view
    }

    /**
     * The default action, as when the item is picked from an overflow menu, goes through the same
     * click stream as a tap on the view.
     */
    override fun onPerformDefaultAction(): Boolean {
        view.callOnClick()

        return true
    }

    fun setOnActionListener(onActionListener: (VHXVideoActionBar.Action) -> Unit) {
        this.onActionListener = onActionListener
    }

}
