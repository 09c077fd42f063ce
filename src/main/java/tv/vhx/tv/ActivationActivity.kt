/*
 * Shows a TV activation code and then waits for that code to be linked. onCreate requests the code
 * from the public API. On success the code is shown and checkCode is posted on mHandler; on
 * failure an error with a retry count is shown. mHandler, checkCode, code and
 * googlePlaySubscriptionHandler are shared with TokenCallback, which stops or reposts the checks.
 * onPause drops all pending handler work, and onResume restarts the checks only once a code
 * exists.
 */
package tv.vhx.tv

import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import okhttp3.Response
import retrofit2.Callback
import tv.vhx.R
import tv.vhx.api.CodeResponse
import tv.vhx.api.RestClient
import tv.vhx.api.legacy.retrofit.LegacyCallback
import tv.vhx.api.legacy.retrofit.RetrofitError
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.inapp.GooglePlaySubscriptionHandler
import tv.vhx.util.Branded

class ActivationActivity : TvActivity() {

    private var codeView: TextView? = null
    /**
     * This count grows for the life of the activity and is shown from the second failure on, so a
     * third failure appends " [3]".
     */
    private var errorCount = 0

    /**
     * The no-argument constructor binds to the looper of the thread that builds the activity;
     * TokenCallback also clears and posts on this handler.
     */
    val mHandler = Handler()
    var code: String? = null
    private val codeResponseCallback: LegacyCallback<CodeResponse> = object : LegacyCallback<CodeResponse>() {
        override fun success(result: CodeResponse?, response: Response) {
            // A null result leaves the code null but still posts the check.
            code = result?.code
            codeView?.text = code
            mHandler.post( checkCode )
        }

        override fun failure(error: RetrofitError) {
            errorCount++
            val countStr = if ( errorCount > 1 ) " [$errorCount]" else ""
            codeView?.text = getString( R.string.tv_failed_loading_code, countStr )
        }
    }

    val checkCode = CheckCodeRunnable(this)

    internal var tokenCallback: Callback<OAuthToken> = TokenCallback(this)

    /**
     * Stays null until TokenCallback creates it after a token arrives, so onDestroy releases it
     * only in that case.
     */
    var googlePlaySubscriptionHandler: GooglePlaySubscriptionHandler? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_activation)

        val activationTitle = findViewById<TextView>(R.id.activation_title)
        val activationSupport = findViewById<TextView>(R.id.activation_support)
        val activationCreateLink = findViewById<TextView>(R.id.activation_create_link)
        val activationActivateLink = findViewById<TextView>(R.id.activation_activate_link)
        codeView = findViewById<TextView>(R.id.activation_code_value)

        val appName = getString(R.string.svod_title)
        activationTitle.text = getString(R.string.tv_activate_branded, appName)
        activationSupport.text = getString(R.string.tv_having_trouble_branded,  Branded.supportEmail )
        activationCreateLink.text = Branded.website
        activationActivateLink.text = Branded.activateUrl

        val call = RestClient.getPublicApiServices().authenticateByCode(RestClient.getCodeMap(this))
        call.enqueue(codeResponseCallback)

        // This text stays until one of the code callbacks replaces it.
        codeView?.setText( R.string.tv_loading_ellipsis )
    }

    override fun onResume() {
        super.onResume()
        // The first check comes from the success callback; this only restarts checks after a pause
        // and only if a non-blank code was received.
        if ( code?.isNotBlank() == true ) {
            mHandler.post( checkCode )
        }
    }

    override fun onPause() {
        super.onPause()
        // Passing null removes every pending callback and message, so checks stop while the screen
        // is paused.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        googlePlaySubscriptionHandler?.onDestroy()
        super.onDestroy()
    }

}
