/*
 * Holds a single video id and writes it to a parcel as one long. writeToParcel and
 * createFromParcel must stay in step. The Item constructor keeps only the item's id.
 */
package tv.vhx.video.playback

import android.os.Parcel
import android.os.Parcelable
import tv.vhx.api.models.item.Item

/**
 * One entry of a playlist: the id of the video it plays.
 */
class PlaylistItem(val id: Long) : Parcelable {

    constructor(item: Item) : this(item.id)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PlaylistItem> {
        override fun createFromParcel(source: Parcel): PlaylistItem = PlaylistItem(source.readLong())
        override fun newArray(size: Int): Array<PlaylistItem?> = arrayOfNulls(size)
    }
}
