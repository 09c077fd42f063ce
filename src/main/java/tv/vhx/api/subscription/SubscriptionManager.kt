/*
 * Talks to the subscription back end and Google Play billing on behalf of the subscription
 * screens, and turns their HTTP outcomes into a few result enums handed to callbacks. Sign-in,
 * subscription checks, purchases, free accounts and restores all go through the shared
 * SubscriptionClient. Tokens, user id, email and customer details from successful replies are
 * written into VHXApplication.preferences, which later calls such as the email-less isSubscriber
 * read back. A single AuthenticationStatusThread field keeps at most one status poller running,
 * and the current subscription step is kept in preferences so the flow can resume.
 */
package tv.vhx.api.subscription

import android.content.Context
import android.support.v7.app.AlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import tv.vhx.VHXApplication
import tv.vhx.api.models.authentication.AuthenticationResponse
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.subscription.CustomerWithOAuth
import tv.vhx.api.models.subscription.SubscriptionAuthentication
import tv.vhx.api.models.subscription.SubscriptionBilling
import tv.vhx.api.models.subscription.SubscriptionPurchase
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.inapp.GooglePlaySubscriptionHandler
import tv.vhx.inapp.InAppManager
import tv.vhx.inapp.PaymentListener
import tv.vhx.inapp.PurchaseData
import tv.vhx.inapp.Subscription
import tv.vhx.ui.subscription.AbstractStepView
import tv.vhx.ui.subscription.SubscriptionStep
import tv.vhx.util.Branded

class SubscriptionManager(val context: Context, private val googlePlaySubscriptionHandler: GooglePlaySubscriptionHandler) {
  enum class SubscriptionStatusResult {
    ACTIVE,
    NEED_RENEW,
    UNKNOWN,
    NONE
  }

  enum class PurchaseResult {
    SUCCESS,
    PAYMENT_REQUIRED,
    NOT_FOUND,
    UNKNOWN_ERROR
  }

  enum class AuthenticationResult {
    SUCCESS,
    MAGIC_LINK,
    UNAUTHORIZED,
    FAILED
  }

  /**
   * Completed may carry a null value; NetworkError carries nothing, so callers can tell a server
   * answer from a failed connection.
   */
  sealed class Result<out T> {
    class Completed<T>(val value: T?) : Result<T>()
    class NetworkError<T> : Result<T>()
  }

  /**
   * Built with Branded.id, so every request made here is tied to the branded site.
   */
  private val client = SubscriptionClient(context, Branded.id)
  /**
   * Holds the most recently started poller; stopCheckingAuthentication cancels it but does not
   * clear this reference.
   */
  private var authenticationStatusThread: AuthenticationStatusThread? = null

  fun authenticate(subscriptionUser: SubscriptionUser, callback: (Result<AuthenticationResult>) -> Unit) {
    client.authenticate(subscriptionUser.toAuthentication()) { result ->
      val authenticationResponse = when (result) {
        is SubscriptionClient.RequestResult.Success -> {
          result.value
        }

        is SubscriptionClient.RequestResult.Failed -> {
          // Uses let rather than ?.let, so a missing response gives a null code that falls to the
          // else branch and reports FAILED. Only 405 yields a body to go on with; 401 and others
          // report now and yield null.
          result.error.response?.code().let { code ->
            when (code) {
              405 -> result.error.bodyAs(AuthenticationResponse::class.java)
              401 -> {
                callback(Result.Completed(AuthenticationResult.UNAUTHORIZED))
                null
              }
              else -> {
                callback(Result.Completed(AuthenticationResult.FAILED))
                null
              }
            }
          } ?: if (result.error.response?.code() != 405) null else run {
            callback(Result.Completed(AuthenticationResult.FAILED))
            null
          }
        }

        is SubscriptionClient.RequestResult.NetworkError -> {
          callback(Result.NetworkError())
          null
        }
      }

      // From here on the response came either from a success or from a 405 body; user details and
      // email are stored before the result type is checked.
      authenticationResponse?.let { response ->
        VHXApplication.preferences.userDetails = response.user
        VHXApplication.preferences.userEmail = subscriptionUser.email

        val resultStatus = when (val resultData = response.result) {
          is AuthenticationResponse.Result.MagicLink -> {
            // Drops the first character of the status URL before storing it, e.g. "/status/x"
            // becomes "status/x".
            VHXApplication.preferences.statusUrl = resultData.statusUrl.substring(1)
            AuthenticationResult.MAGIC_LINK
          }

          is AuthenticationResponse.Result.Authenticated -> {
            VHXApplication.preferences.privateOAuthToken = resultData.oAuthToken

            val responseHeaders = result.headers
            // The user id is read from the X-User-Id response header, not from the body.
            VHXApplication.preferences.userId = responseHeaders?.get("X-User-Id")

            AuthenticationResult.SUCCESS
          }

          else -> AuthenticationResult.FAILED
        }

        callback(Result.Completed(resultStatus))
      }
    }
  }

  /**
   * Returns a Disposable only when it has to fetch the current user first; with a stored email it
   * delegates directly and returns null.
   */
  fun isSubscriber(callback: (Result<SubscriptionStatusResult>) -> Unit): Disposable? {
    val email = VHXApplication.preferences.getUserEmail(null)
    return if (email != null) {
      isSubscriber(email, callback)
      null
    } else {
      // No stored email, so the signed-in user is fetched on the io scheduler and handled on the
      // main thread; the returned email then drives the email-based check.
      client.checkSubscriptionStatus()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          { user ->
            VHXApplication.preferences.userDetails = user
            isSubscriber(user.email, callback)
          },
          { callback(Result.NetworkError()) }
        )
    }
  }

  /**
   * A successful lookup only proves the account exists, so it reports UNKNOWN rather than a
   * subscription state; 404 means no account (NONE), and any other failure is treated as a network
   * error.
   */
  fun hasAccount(email: String, callback: (Result<SubscriptionStatusResult>) -> Unit) {
    client.checkAccountStatus(email) { result ->
      when (result) {
        is SubscriptionClient.RequestResult.Success -> {
          callback(Result.Completed(SubscriptionStatusResult.UNKNOWN))
        }

        is SubscriptionClient.RequestResult.Failed -> {
          result.error.response?.code()?.let { code ->
            when (code) {
              404 -> callback(Result.Completed(SubscriptionStatusResult.NONE))
              else -> callback(Result.NetworkError())
            }
          } ?: run {
            callback(Result.NetworkError())
          }
        }

        is SubscriptionClient.RequestResult.NetworkError -> {
          callback(Result.NetworkError())
        }
      }
    }
  }

  /**
   * ACTIVE only when the returned customer has a subscription for Branded.id; a null customer or
   * one without it gives NEED_RENEW, and 404 gives NONE.
   */
  fun isSubscriber(email: String, callback: (Result<SubscriptionStatusResult>) -> Unit) {
    client.checkSubscriptionStatus(email) { result ->
      when (result) {
        is SubscriptionClient.RequestResult.Success -> {
          val resultStatus =
            if (result.value?.hasSubscriptionFor(Branded.id) == true) {
              SubscriptionStatusResult.ACTIVE
            } else {
              SubscriptionStatusResult.NEED_RENEW
            }

          // The customer is stored even when null, replacing any earlier value.
          VHXApplication.preferences.customer = result.value
          callback(Result.Completed(resultStatus))
        }

        is SubscriptionClient.RequestResult.Failed -> {
          result.error.response?.code()?.let { code ->
            when (code) {
              404 -> callback(Result.Completed(SubscriptionStatusResult.NONE))
              else -> callback(Result.NetworkError())
            }
          } ?: run {
            callback(Result.NetworkError())
          }
        }

        is SubscriptionClient.RequestResult.NetworkError -> {
          callback(Result.NetworkError())
        }
      }
    }
  }

  /**
   * Purchase, free account and restore all funnel their replies through parsePurchaseResponse, so
   * they store credentials the same way.
   */
  fun purchase(subscriptionUser: SubscriptionUser, purchaseData: PurchaseData, callback: (Result<PurchaseResult>) -> Unit) {
    client.purchase(SubscriptionPurchase.forPurchasing(subscriptionUser, purchaseData.toBilling())) { result ->
      callback(parsePurchaseResponse(result))
    }
  }

  fun createFreeAccount(subscriptionUser: SubscriptionUser, callback: (Result<PurchaseResult>) -> Unit) {
    client.purchase(SubscriptionPurchase.forFreeAccount(subscriptionUser)) { result ->
      callback(parsePurchaseResponse(result))
    }
  }

  fun restore(purchaseData: PurchaseData, callback: (Result<PurchaseResult>) -> Unit) {
    client.findCustomerByBilling(SubscriptionPurchase.forRestoring(purchaseData.toBilling())) { result ->
      callback(parsePurchaseResponse(result))
    }
  }

  /**
   * One-shot status check; the raw client result is passed through without mapping.
   */
  fun checkAuthenticationStatus(subscriptionUser: SubscriptionUser, statusURI: String, callback: (SubscriptionClient.RequestResult<OAuthToken>) -> Unit) {
    client.checkAuthenticationStatus(subscriptionUser.toAuthentication(), statusURI, callback)
  }

  fun getSubscriptions(callback: (InAppManager.RequestResult<List<Subscription>>) -> Unit) {
    googlePlaySubscriptionHandler.getSubscriptions(callback)
  }

  fun getPurchases(callback: (InAppManager.RequestResult<List<PurchaseData>>) -> Unit) {
    googlePlaySubscriptionHandler.getPurchases(callback = callback)
  }

  fun buy(subscriptionId: String, paymentListener: PaymentListener) {
    googlePlaySubscriptionHandler.buy(subscriptionId, paymentListener)
  }

  /**
   * On success it overwrites token, user id, name and email, including with nulls when fields are
   * absent. Server failures stay Completed: 404 gives NOT_FOUND, 402 PAYMENT_REQUIRED, anything
   * else, including no response, UNKNOWN_ERROR.
   */
  private fun parsePurchaseResponse(requestResult: SubscriptionClient.RequestResult<CustomerWithOAuth>): Result<PurchaseResult> {
    return when (requestResult) {
      is SubscriptionClient.RequestResult.Success -> {
        val customer = requestResult.value

        VHXApplication.preferences.privateOAuthToken = customer?.oAuthToken

        val responseHeaders = requestResult.headers
        VHXApplication.preferences.userId = responseHeaders?.get("X-User-Id")

        VHXApplication.preferences.userName = customer?.name
        VHXApplication.preferences.userEmail = customer?.email

        Result.Completed(PurchaseResult.SUCCESS)
      }

      is SubscriptionClient.RequestResult.Failed -> {
        val responseCode = requestResult.error.response?.code()

        val purchaseResult =
          when (responseCode) {
            404 -> PurchaseResult.NOT_FOUND
            402 -> PurchaseResult.PAYMENT_REQUIRED
            else -> PurchaseResult.UNKNOWN_ERROR
          }

        Result.Completed(purchaseResult)
      }

      is SubscriptionClient.RequestResult.NetworkError -> {
        Result.NetworkError()
      }
    }
  }

  /**
   * Adds the branded client id and secret to the user's email and password for the auth endpoints.
   */
  private fun SubscriptionUser.toAuthentication() =
    SubscriptionAuthentication(email, password, Branded.clientId, Branded.clientSecret)

  /**
   * Copies only package name, product id and purchase token from the Play purchase.
   */
  private fun PurchaseData.toBilling() =
    SubscriptionBilling(
      packageName = this.packageName,
      productId = this.productId,
      purchaseToken = this.purchaseToken
    )

  fun startCheckingAuthenticationStatus(subscriptionUser: SubscriptionUser, statusURI: String, callback: (Boolean) -> Unit) {
    val currentThread = authenticationStatusThread
    if (currentThread != null) {
      // Start the new polling thread only once the running one has been cancelled
      currentThread.cancel {
        authenticationStatusThread = AuthenticationStatusThread(this, subscriptionUser, statusURI, callback).also {
          it.start()
        }
      }
    } else {
      authenticationStatusThread = AuthenticationStatusThread(this, subscriptionUser, statusURI, callback).also {
        it.start()
      }
    }
  }

  /**
   * Cancels with an empty completion; because the field keeps the thread, a later start still
   * cancels it before starting a new one.
   */
  fun stopCheckingAuthentication() {
    authenticationStatusThread?.cancel {}
  }

  fun setCurrentSubscriptionStep(value: SubscriptionStep<AbstractStepView>) {
    // Stored in serialized form so getCurrentSubscriptionStep can rebuild it later.
    VHXApplication.preferences.subscriptionStep = value.serialize()
  }

  @Suppress("UNCHECKED_CAST")
  fun getCurrentSubscriptionStep(): SubscriptionStep<AbstractStepView> {
    val serializedStep = SubscriptionStep.SerializedStep.fromJson(VHXApplication.preferences.subscriptionStep)
    // Falls back to the Start step when nothing is stored, the JSON does not parse, or the parsed
    // step is not of the expected type.
    return serializedStep?.parseStep(this) as? SubscriptionStep<AbstractStepView> ?: SubscriptionStep.Start(this)
  }

  companion object {
    /**
     * The only button dismisses the dialog, and action runs on any dismissal, including back or
     * outside taps.
     */
    fun showSubscriptionExpiredMessage(context: Context, action: () -> Unit) {
      AlertDialog.Builder(context, tv.vhx.R.style.DarkDialog)
        .setMessage(tv.vhx.R.string.subscription_expired_sign_in_only)
        .setPositiveButton(tv.vhx.R.string.info_dialog_dismiss, null)
        .setOnDismissListener { action() }
        .show()
    }
  }
}
