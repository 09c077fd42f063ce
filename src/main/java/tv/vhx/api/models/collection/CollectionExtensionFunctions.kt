package tv.vhx.api.models.collection

/** Function form of [formattedCount] for callers that call it as a function. */
fun Collection.getFormattedCount(): String = formattedCount
