package tv.vhx.video.playback

import android.os.Parcel
import android.os.Parcelable
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.video.Video

/**
 * The videos played one after the other on the video screen, in order.
 */
class Playlist() : ArrayList<PlaylistItem>(), Parcelable {

    constructor(items: List<Item>?) : this() {
        items?.filterIsInstance<Video>()?.forEach { add(PlaylistItem(it)) }
    }

    /** The entries from [fromIndex] to the end; null when the index is outside the list. */
    fun subList(fromIndex: Int): Playlist? = if (fromIndex in 0..size) {
        Playlist().also { it.addAll(subList(fromIndex, size)) }
    } else null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLongArray(map { it.id }.toLongArray())
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Playlist> {
        override fun createFromParcel(source: Parcel): Playlist = Playlist().apply {
            source.createLongArray()?.forEach { add(PlaylistItem(it)) }
        }

        override fun newArray(size: Int): Array<Playlist?> = arrayOfNulls(size)
    }
}
