/*
 * Builds an AlertDialog that shows a share message for a video or collection and offers two
 * actions. One sends the message through the system chooser and the other copies only the link to
 * the clipboard. Both public builders pick the link and hand it to build.
 */
package tv.vhx.util.share

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.support.v7.app.AlertDialog
import tv.vhx.R
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.video.Video
import tv.vhx.util.Branded

/** The share sheet of a video or collection: its web page link, shared through the system chooser or copied. */
class ShareIntentBuilder {

    /**
     * A collection with no page link, or a blank one, falls back to the brand website, so this
     * never returns null.
     */
    fun buildForCollection(activity: Activity, collection: Collection): Dialog =
            build(activity, collection.name, collection.links.collectionPage?.href?.takeIf { it.isNotBlank() } ?: Branded.website)

    /** Null when the video has no web page to share. */
    fun buildForVideo(activity: Activity, video: Video): Dialog? =
            video.links.videoPage?.href?.takeIf { it.isNotBlank() }?.let { build(activity, video.name.orEmpty(), it) }

    private fun build(activity: Activity, name: String, link: String): Dialog {
        // The same text is shown in the dialog and sent as the share body.
        val text = activity.getString(R.string.share_text, name, link)
        return AlertDialog.Builder(activity)
                .setTitle(R.string.share_title)
                .setMessage(text)
                .setPositiveButton(R.string.share_action) { _, _ ->
                    val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_SUBJECT, name)
                            .putExtra(Intent.EXTRA_TEXT, text)
                    // Wrapping the intent in a chooser shows the app picker every time, rather
                    // than using a saved default.
                    activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_title)))
                }
                .setNeutralButton(R.string.share_copy_link) { _, _ ->
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip is labelled with the item name. Only the link is copied, not the
                    // full message.
                    clipboard.primaryClip = ClipData.newPlainText(name, link)
                }
                .create()
    }
}
