package tv.vhx.api.models.item

/** Function forms of the extension properties of ItemExtensions.kt, for callers that call them as functions. */
fun Item.getListThumbnail(): String? = listThumbnail

fun Item.getDescriptionPlainText(): String = descriptionPlainText

fun Item.getDescriptionHtml(): String? = descriptionHtml
