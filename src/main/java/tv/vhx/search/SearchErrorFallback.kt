/*
 * Turns any search error into an empty ItemListPage, so the stream emits a result rather than
 * failing.
 */
package tv.vhx.search

import io.reactivex.functions.Function

import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.item.Item

internal object SearchErrorFallback : Function<Throwable, ItemListPage<Item>> {
    override fun apply(error: Throwable): ItemListPage<Item> = ItemListPage()

}
