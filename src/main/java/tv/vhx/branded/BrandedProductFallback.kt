/*
 * Supplies a default branded product when reading the stored one fails, and stores it so later
 * storage reads find it.
 */
package tv.vhx.branded

import io.reactivex.functions.Function
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.models.Product

internal object BrandedProductFallback : Function<Throwable, Product> {
    override fun apply(throwable: Throwable): Product {
        val fallback = Product.brandedInstance()

        VimeoOTTLocalStorage.withProduct(fallback).store()

        return fallback
    }
}
