package tv.vhx.api.models

/**
 * One page of a paginated list: [total] counts every item of the list, [count] those of this page.
 * A page read from the local cache has a negative total.
 */
class ItemListPage<T>(
        var total: Int = 0,
        var limit: Int = 0,
        var items: List<T> = emptyList()
) {
    var count: Int = 0
    var page: Int = 1
    var links: ListLinks? = null
}
