/*
 * Shows a dialog listing actions for a video, a collection or a purchase. showFor packs the item's
 * id, a type code and the chosen options' integer identifiers into the fragment arguments,
 * attaches the callback and shows the dialog. Once the view exists, loadArgs rebuilds the options,
 * fetches the item on an IO thread, pairs it with its download status and my-list state, and
 * installs an ItemOptionsAdapter on the list. The adapter draws a header row for the item followed
 * by one row per option. Tapping an option dismisses the dialog and hands that option to the
 * callback; the pending fetch is held in disposable and disposed in onDestroy.
 */
package tv.vhx.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.api.analytics.AnalyticsClient
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video
import tv.vhx.collection.VHXListItemHolder
import tv.vhx.extension.asActivity
import tv.vhx.extension.debugLog
import tv.vhx.extension.inflate
import tv.vhx.util.download.VideoDownloadStatus
import tv.vhx.util.download.asyncDownloadStatus
import tv.vhx.util.download.manager.productApiClient
import tv.vhx.util.ui.theme.ThemeManager

class ItemOptionsDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.dialog_item_options, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started here because the success handler looks up the list through view, which exists
        // only after onCreateView has returned.
        loadArgs()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature must come before the dialog gets content, so it is applied to the freshly
        // built dialog to drop its title bar.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a fetch still in flight from setting an adapter on a destroyed view.
        disposable?.dispose()
    }
    /**
     * Set by showFor and invoked with the tapped option, right after the dialog is dismissed.
     */
    var onOptionSelectedCallback: ((Option<*>) -> Unit)? = null

    private var disposable: Disposable? = null

    companion object {

        private const val ITEM_OPTIONS_DIALOG_KEY = "ItemOptionsDialog"
        private const val ITEM_ID_ARG_KEY = "ItemOptionsDialog.Item.Id"
        private const val ITEM_TYPE_ARG_KEY = "ItemOptionsDialog.Item.Type"
        private const val OPTIONS_ARG_KEY = "ItemOptionsDialog.Options"

        /**
         * Type codes stored in the arguments; any Item that is neither a Video nor a Collection is
         * sent as PURCHASE_TYPE.
         */
        private const val VIDEO_TYPE = 0
        private const val COLLECTION_TYPE = 1
        private const val PURCHASE_TYPE = 2

        /**
         * Preset option lists for callers; list order becomes row order in the dialog.
         */
        val all by lazy {
            listOf<Option<*>>(Option.MyList, Option.Download, Option.Share)
        }

        val onlyShare by lazy {
            listOf(Option.Share)
        }

        val onlyDownload by lazy {
            listOf(Option.Download)
        }

        val noDownload by lazy {
            listOf<Option<*>>(Option.MyList, Option.Share)
        }

        val noWatchList by lazy {
            listOf<Option<*>>(Option.Download, Option.Share)
        }

        val onlyRemove by lazy {
            listOf(Option.Remove)
        }

        /**
         * An empty list makes getItemCount return 0, so not even the header row is drawn.
         */
        val none = listOf<Option<*>>()

        fun showFor(context: Context, item: Item, withOptions: List<Option<*>>, onOptionSelectedCallback: (Option<*>) -> Unit): ItemOptionsDialog {
            val itemOptionsDialog = ItemOptionsDialog()
            val args = Bundle()
            args.putLong(ITEM_ID_ARG_KEY, item.id)
            // For example, a Video is stored as 0, which later makes loadArgs fetch it through
            // productApiClient.video.
            args.putInt(ITEM_TYPE_ARG_KEY, when (item) {
                is Video -> VIDEO_TYPE
                is Collection -> COLLECTION_TYPE
                else -> PURCHASE_TYPE
            })
            // Options travel as their identifiers, so [MyList, Share] is stored as [100, 102].
            args.putIntArray(OPTIONS_ARG_KEY, withOptions.map { it.identifier }.toIntArray())
            itemOptionsDialog.arguments = args
            itemOptionsDialog.onOptionSelectedCallback = onOptionSelectedCallback
            context.asActivity.let {
                // When the context does not resolve to an AppCompatActivity, the dialog is never
                // shown, an exception is logged, and the unshown instance is still returned.
                if (it is AppCompatActivity && it.supportFragmentManager !== null) {
                    itemOptionsDialog.show(it.supportFragmentManager, ITEM_OPTIONS_DIALOG_KEY)
                } else {
                    AnalyticsClient.logException(NullPointerException())
                }
            }
            return itemOptionsDialog
        }
    }

    private fun loadArgs() {
        arguments?.let { args ->
            val itemId = args.getLong(ITEM_ID_ARG_KEY)
            val itemType = args.getInt(ITEM_TYPE_ARG_KEY)
            // Each stored identifier is turned back into its Option object, keeping the order
            // given to showFor.
            val availableOptions = args.getIntArray(OPTIONS_ARG_KEY)
                    .map {
                        Option.fromIdentifier(it)
                    }
            // The type code picks the source: products for videos and collections, the purchase
            // client for everything else.
            val observable = when (itemType) {
                VIDEO_TYPE -> productApiClient.video(itemId).get()
                COLLECTION_TYPE -> productApiClient.collection(itemId).get()
                else -> VimeoOTTApiClient.PurchaseApiClient.getPurchase(itemId)
            }
            // Waits for the item, then for its download status, and builds the adapter from both;
            // the my-list flag is read when the status arrives.
            disposable = observable.flatMap { item ->
                item.asyncDownloadStatus.map {
                    val isOnMyList = productApiClient.myListManager.isOnMyList(itemId)
                    // The row callback closes the dialog first, then forwards the option to the
                    // caller's callback.
                    ItemOptionsAdapter(item, isOnMyList, it, availableOptions) {
                        dismiss()
                        onOptionSelectedCallback?.invoke(it)
                    }
                }
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        args.debugLog("ERROR", it)
                    }, onSuccess = {
                        view?.findViewById<RecyclerView>(R.id.dialog_item_options_list)?.adapter = it
                    })
        }
    }

    /**
     * id is a view resource id, identifier is the integer used in the arguments, and T is the
     * state type getMenuOption needs to pick an icon and title.
     */
    sealed class Option<T>(val id: Int, val identifier: Int) {
        object MyList : Option<Boolean>(R.id.options_popup_my_list, 100) {
            override fun getMenuOption(value: Boolean) = if (value) {
                MenuOption(R.drawable.ic_watchlist_on, VHXApplication.getString(R.string.my_list_remove))
            } else {
                MenuOption(R.drawable.ic_watchlist_off, VHXApplication.getString(R.string.my_list_add))
            }
        }

        object Download : Option<VideoDownloadStatus>(R.id.options_popup_download, 101) {
            override fun getMenuOption(value: VideoDownloadStatus) = when (value) {
                VideoDownloadStatus.DOWNLOADED -> MenuOption(R.drawable.ic_sync_remove, VHXApplication.getString(R.string.up_next_remove))
                VideoDownloadStatus.WAITING_CONNECTION -> MenuOption(R.drawable.ic_sync_wifi, VHXApplication.getString(R.string.up_next_wifi))
                VideoDownloadStatus.DOWNLOADING -> MenuOption(R.drawable.ic_sync_stop, VHXApplication.getString(R.string.up_next_stop))
                VideoDownloadStatus.NOT_DOWNLOADED -> MenuOption(R.drawable.ic_sync_down, VHXApplication.getString(R.string.up_next_download))
            }
        }

        object Share : Option<Any>(R.id.options_popup_share, 102) {
            /**
             * Share needs no state, so it passes itself as the value.
             */
            fun getMenuOption() = getMenuOption(this)

            override fun getMenuOption(value: Any) = MenuOption(R.drawable.ic_share, VHXApplication.getString(R.string.up_next_share))
        }

        object Remove : Option<Item>(R.id.options_popup_delete, 103) {
            override fun getMenuOption(value: Item) = MenuOption(R.drawable.ic_close, VHXApplication.getString(R.string.remove))
        }

        data class MenuOption(val iconResourceId: Int, val title: String)

        abstract fun getMenuOption(value: T): MenuOption

        companion object {

            /**
             * Any identifier other than 100, 101 or 102 resolves to Remove.
             */
            fun fromIdentifier(identifier: Int): Option<*> {
                return when (identifier) {
                    MyList.identifier -> MyList
                    Download.identifier -> Download
                    Share.identifier -> Share
                    else -> Remove
                }
            }
        }
    }

    /**
     * Row 0 shows the item itself; rows 1 to n show availableOptions in order.
     */
    class ItemOptionsAdapter(
            private val item: Item,
            private val isOnMyList: Boolean,
            private val downloadStatus: VideoDownloadStatus,
            private val availableOptions: List<Option<*>>,
            val itemSelectedListener: ((Option<*>) -> Unit)?)
        : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        companion object {
            /**
             * Layout resource ids double as view types, so onCreateViewHolder inflates viewType
             * directly.
             */
            private val HEADER = R.layout.phone_collection_item_layout

            private val OPTION = R.layout.dialog_item_options_button
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
            // The header reuses the list item layout, with its own options button hidden and a
            // divider-colored background.
            HEADER -> parent.inflate<View>(viewType).apply {
                findViewById<View>(R.id.collection_item_options).visibility = View.GONE
            }.run {
                setBackgroundColor(ThemeManager.getAttributeColor(context, R.attr.optionsDialogDividerColor))
                VHXListItemHolder(this)
            }

            else -> OptionViewHolder(parent.inflate(viewType))
        }

        // The first row is the item header, followed by one row per option
        override fun getItemCount() = if (availableOptions.isEmpty()) {
            0
        } else {
            availableOptions.size + 1
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = when {
            holder is VHXListItemHolder -> {
                holder.bind(item, true)
                holder.itemView.findViewById<View>(R.id.collection_item_options).visibility = View.GONE
            }
            holder is OptionViewHolder -> {
                // Shifted by one for the header, so position 2 shows the second option.
                val option = availableOptions[position - 1]
                // With three options itemCount is 4, so only the row at position 3 is told it is
                // last.
                holder.bind(when (option) {
                    is Option.MyList -> option.getMenuOption(isOnMyList)
                    is Option.Download -> option.getMenuOption(downloadStatus)
                    is Option.Share -> option.getMenuOption()
                    is Option.Remove -> option.getMenuOption(item)
                }, position == itemCount - 1)
                with(holder.itemView) {
                    // Each bind replaces the row's click listener, so a recycled row only reports
                    // its current option.
                    setOnClickListener {
                        // Ignore repeated taps for a second
                        isEnabled = false
                        postDelayed({
                            isEnabled = true
                        }, TimeUnit.SECONDS.toMillis(1))
                        // In this dialog the listener dismisses it before calling the caller's
                        // callback.
                        itemSelectedListener?.invoke(option)
                    }
                }
            }
            else -> Unit
        }

        /**
         * Only position 0 uses the header layout; every later row is an option button.
         */
        override fun getItemViewType(position: Int) = when (position) {
            0 -> HEADER
            else ->  OPTION
        }
    }

    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        private val iconImageView: ImageView = itemView.findViewById(R.id.dialog_item_options_button_icon)
        private val labelTextView: TextView = itemView.findViewById(R.id.dialog_item_options_button_label)
        private val separatorView: View = itemView.findViewById(R.id.dialog_item_options_button_separator)

        fun bind(menuOption: Option.MenuOption, isLastItem: Boolean) {
            // The icon is tinted with the theme's primary text color so it matches the label.
            iconImageView.setImageDrawable(ThemeManager.getTintedDrawable(itemView.context, menuOption.iconResourceId, ThemeManager.getAttributeColor(itemView.context, R.attr.primaryTextColor)))
            labelTextView.text = menuOption.title
            // INVISIBLE keeps the separator's space, so the last row keeps the same height as the
            // others.
            separatorView.visibility = when (isLastItem) {
                true -> View.INVISIBLE
                false -> View.VISIBLE
            }
        }
    }
}
