/*
 * Maps every element, nulls included, then drops null results, keeping their order.
 */
package tv.vhx.extension

inline fun <T, reified X : Any> Collection<T?>.flattenMap(transform: (T?) -> X?): List<X> {
    return this.mapTo(ArrayList<X?>()) {
        return@mapTo transform(it)
    }.filterNotNull()
}
