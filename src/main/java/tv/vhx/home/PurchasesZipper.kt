/*
 * Combines a numeric count and a list into a Pair, for example 3L and [a, b, c] give (3, [a, b,
 * c]). A non-Number count or a non-List second value throws ClassCastException.
 */
package tv.vhx.home

import io.reactivex.functions.BiFunction

internal class PurchasesZipper : BiFunction<Any, Any, Pair<Int, List<*>>> {

    override fun apply(
            purchasesCount: Any,
            purchases: Any
    ): Pair<Int, List<*>> {
        val purchasesList = purchases as List<*>
        val count = (purchasesCount as Number).toInt()

        return Pair(count, purchasesList)
    }

}
