package tv.vhx.api.models.collection

import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.item.Item

/**
 * A collection with one page of its items, as shown in a browse row.
 */
data class CollectionWithItems(
        val collection: Collection,
        val items: ItemListPage<out Item>
)
