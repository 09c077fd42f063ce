package tv.vhx.api.models

import android.support.annotation.StringDef

/**
 * The values a product's purchase type takes (see [PurchaseTypes]).
 */
@Retention(AnnotationRetention.SOURCE)
@StringDef(PurchaseTypes.NONE, PurchaseTypes.SUBSCRIPTION, PurchaseTypes.PACKAGE, PurchaseTypes.RENTAL, PurchaseTypes.PURCHASE)
annotation class PurchaseType
