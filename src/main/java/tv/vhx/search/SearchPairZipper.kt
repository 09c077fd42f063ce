/*
 * Combines two search result pages into one Pair, keeping the argument order: the first page
 * becomes first and the second page becomes second.
 */
package tv.vhx.search

import io.reactivex.functions.BiFunction

import tv.vhx.api.models.ItemListPage
import tv.vhx.api.models.item.Item

internal object SearchPairZipper : BiFunction<ItemListPage<Item>, ItemListPage<Item>, Pair<ItemListPage<Item>, ItemListPage<Item>>> {
    override fun apply(t1: ItemListPage<Item>, t2: ItemListPage<Item>): Pair<ItemListPage<Item>, ItemListPage<Item>> = Pair(t1, t2)
}
