/*
 * Holds the "license" link, whose Link columns Room flattens without a prefix into the containing
 * entity's table.
 */
package tv.vhx.api.models.video

import android.arch.persistence.room.Embedded

import com.google.gson.annotations.SerializedName

import tv.vhx.api.models.Link

data class WidevineLinks(

        @SerializedName(value = "license")
        @Embedded
        var license: Link? = null
)
