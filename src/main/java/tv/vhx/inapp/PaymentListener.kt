package tv.vhx.inapp

/**
 * Told how a Google Play subscription purchase started with GooglePlaySubscriptionHandler.buy ended.
 */
interface PaymentListener {
    fun paymentSuccessful(purchaseData: PurchaseData)
    fun paymentCanceled()
    fun paymentFailed()
}
