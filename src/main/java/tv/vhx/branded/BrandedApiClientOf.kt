package tv.vhx.branded

import tv.vhx.api.client.VimeoOTTApiClient

/** The branded product's client of [client], for callers that pass the client as an argument. */
fun getBrandedProductApiClient(client: VimeoOTTApiClient): VimeoOTTApiClient.ProductApiClient = client.brandedProductApiClient
