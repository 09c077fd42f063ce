/*
 * String constants for purchase kinds; NONE is the literal text "null", not a null reference.
 */
package tv.vhx.api.models

abstract class PurchaseTypes {
    companion object {
        const val NONE: String = "null"
        const val SUBSCRIPTION: String = "subscription"
        const val PACKAGE: String = "package"
        const val RENTAL: String = "rental"
        const val PURCHASE: String = "purchase"
    }
}
