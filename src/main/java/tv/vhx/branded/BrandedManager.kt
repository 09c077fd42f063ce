/*
 * Exposes the branded product, its id, URI and branded flag, and an API client built from that
 * product; the product comes from local storage or, failing that, from BrandedProductFallback.
 */
package tv.vhx.branded

import io.reactivex.Single
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.client.local.VimeoOTTLocalStorage
import tv.vhx.api.models.Product
import tv.vhx.util.Branded
import java.util.Locale

private const val PRODUCT_URI = "https://api.vhx.tv/products/%d"

object BrandedManager {
    /**
     * Loaded once and blocks the first caller; a null stored product makes requireNotNull throw,
     * which routes to the fallback.
     */
    val brandedProduct: Product by lazy {
        Single.fromCallable { requireNotNull(VimeoOTTLocalStorage.product) }
                .onErrorReturn(BrandedProductFallback)
                .blockingGet()
    }

    val brandedProductId: Long
        get() = Branded.id

    val brandedProductURI: String
        get() = getProductURI(brandedProductId)

    val isBranded: Boolean
        get() = brandedProductId > 0

    /**
     * Locale.US keeps the digits ASCII whatever the device locale, e.g. id 42 gives
     * .../products/42.
     */
    fun getProductURI(productId: Long) = String.format(Locale.US, PRODUCT_URI, productId)
}

val VimeoOTTApiClient.brandedProductApiClient: VimeoOTTApiClient.ProductApiClient
    get() = VimeoOTTApiClient.product(BrandedManager.brandedProduct)
