/*
 * Singleton Throwable consumer with an empty body, usable wherever an error callback is required.
 */
package tv.vhx.home

internal object PurchasesErrorHandler : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        // Errors are ignored.
    }

}
