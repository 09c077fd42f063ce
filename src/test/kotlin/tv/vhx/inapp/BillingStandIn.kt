package tv.vhx.inapp

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import com.android.vending.billing.BillingStandInService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Makes the app's bindService for Google Play billing (GooglePlaySubscriptionHandler) reach a fresh
 * BillingStandInService under Robolectric. Returns the service.
 */
fun bindBillingStandIn(application: Application): BillingStandInService {
    val service = Robolectric.setupService(BillingStandInService::class.java)
    val intent = Intent(BillingStandInService.BIND_ACTION).setPackage(BillingStandInService.STORE_PACKAGE)
    shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
        intent, ComponentName(BillingStandInService.STORE_PACKAGE, BillingStandInService::class.java.name), service.onBind(intent))
    return service
}
