/*
 * Room embeds the monthly and yearly prices with their column prefixes.
 */
package tv.vhx.api.models

import android.arch.persistence.room.Embedded

data class ProductPrice(
    @Embedded(prefix = "monthly") var monthly: Price?,
    @Embedded(prefix = "yearly") var yearly: Price?
)
