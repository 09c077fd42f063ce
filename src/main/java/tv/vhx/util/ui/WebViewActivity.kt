/*
 * Shows the URL passed in the intent extra in a full-screen WebView. launchFor builds that intent.
 */
package tv.vhx.util.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import android.webkit.WebViewClient

/** Shows one web page (terms, privacy policy...) inside the app. */
class WebViewActivity : AppCompatActivity() {

    companion object {
        const val URL_EXTRA = "WebViewActivity.url"

        fun launchFor(context: Context, url: String) {
            val intent = Intent(context, WebViewActivity::class.java).putExtra(URL_EXTRA, url)
            // Starting an activity from a context that is not an activity, such as the
            // application, needs a new task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // A plain WebViewClient keeps link navigation inside this WebView instead of opening a
        // browser.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // Without the extra, the activity closes at once.
        intent.getStringExtra(URL_EXTRA)?.let { webView.loadUrl(it) } ?: finish()
    }
}
