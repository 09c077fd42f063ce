/*
 * Builds the rows of a leanback video detail screen from one video and an optional playlist.
 * Construction sets the presenter selector and puts a details overview row first. Then, if a
 * playlist is given, it requests that playlist's videos by id and appends an up-next row when they
 * arrive. The getters find rows by type or by the up-next id, and dispose cancels a pending
 * request.
 */
package tv.vhx.tv.video

import android.content.Context
import android.support.v17.leanback.widget.HeaderItem
import android.support.v17.leanback.widget.ListRow
import android.support.v17.leanback.widget.PresenterSelector
import android.support.v17.leanback.widget.Row
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import tv.vhx.R
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.video.Video
import tv.vhx.branded.brandedProductApiClient
import tv.vhx.extension.debugLog
import tv.vhx.tv.VHXListItemDetailsOverviewRow
import tv.vhx.tv.utils.CardViewAdapter
import tv.vhx.tv.utils.TypedArrayAdapter
import tv.vhx.video.playback.Playlist

class TvVideoDetailAdapter(val context: Context, val video: Video, val playlist: Playlist? = null, presenter: PresenterSelector): TypedArrayAdapter<Row>() {

    companion object {
        /**
         * Header id of the up-next row; a leanback row built from a HeaderItem reports that id,
         * which getUpNextRow matches.
         */
        const val UP_NEXT_ROW = -671L
    }

    private val disposables = CompositeDisposable()

    init {
        setPresenterSelector(presenter)
        setupDetailsOverviewRow()
        setupUpNextRow()
    }

    val detailsOverviewRow: VHXListItemDetailsOverviewRow?
        get() = find { it is VHXListItemDetailsOverviewRow } as? VHXListItemDetailsOverviewRow

    /**
     * Null until the playlist request succeeds with at least one video; stays null with no
     * playlist, an error or an empty result.
     */
    fun getUpNextRow(): ListRow? {
        return find { it.id == UP_NEXT_ROW } as? ListRow
    }

    fun dispose() {
        disposables.clear()
    }

    private fun setupDetailsOverviewRow() {
        VHXListItemDetailsOverviewRow(context = context, vhxListItem = video).also {
            // Inserted at index 0 so it stays first, ahead of the later up-next row.
            add(0, it)
            it.notifyActionsChanged()
        }
    }

    private fun setupUpNextRow() {
        playlist?.also { playlist ->
            val entries = playlist.map { it.id }
            // Results are observed on the main thread because the success handler adds a row to
            // this adapter.
            disposables.add(VimeoOTTApiClient.brandedProductApiClient.playlist(entries).observeOn(AndroidSchedulers.mainThread()).subscribeBy(
                    onError = {
                        debugLog("Error: ${it.message}")
                    },
                    onSuccess = { videos ->
                        videos.ifEmpty { null }?.also { videos ->
                            val headerItem = HeaderItem(UP_NEXT_ROW, context.getString(R.string.up_next_title))
                            add(ListRow(headerItem, CardViewAdapter(context).apply {
                                listItems = videos.toMutableList()
                            }))
                        }
                    }
            ))
        }
    }
}
