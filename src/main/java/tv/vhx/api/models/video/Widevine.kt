/*
 * Holds the "_links" JSON object, whose columns Room flattens into the containing entity's table.
 */
package tv.vhx.api.models.video

import android.arch.persistence.room.Embedded

import com.google.gson.annotations.SerializedName

data class Widevine(

        @SerializedName("_links")
        @Embedded
        var links: WidevineLinks? = null
)
