package tv.vhx.branded

import tv.vhx.api.client.VimeoOTTApiClient

/** Function form of [brandedProductApiClient] for callers that call it as a function. */
fun VimeoOTTApiClient.getBrandedProductApiClient(): VimeoOTTApiClient.ProductApiClient = brandedProductApiClient
