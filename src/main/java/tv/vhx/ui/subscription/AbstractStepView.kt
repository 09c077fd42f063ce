/*
 * Provides a base layout for one subscription step: it inflates a shared layout with a logo,
 * title, description, progress bar and content container, then has each subclass fill the
 * container through createContentView. showLoading fades the content out and only fades the
 * progress bar in if loading is still flagged 2000 ms later. hideLoading reverses both fades and
 * clears that flag, so work that ends quickly never shows the spinner. Errors appear as a toast,
 * and messages appear as a dialog with a support-email button.
 */
package tv.vhx.ui.subscription

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import tv.vhx.R
import tv.vhx.VHXApplication
import tv.vhx.extension.removeAllTags
import tv.vhx.extension.showDialogIfNotFinishing
import tv.vhx.util.ToastHelper
import tv.vhx.util.connectivity.NetworkHelper

abstract class AbstractStepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Read by the delayed runnable in showLoading to decide whether the spinner should still
     * appear.
     */
    var isLoading = false
    private val logoImageView: ImageView
    private val progressBar: ProgressBar
    private val contentView: ViewGroup

    val titleTextView: TextView
    val descriptionTextView: TextView

    init {
        View.inflate(context, R.layout.subscription_step_view_layout, this)
        logoImageView = findViewById(R.id.subscription_step_logo)
        titleTextView = findViewById(R.id.subscription_step_title)
        descriptionTextView = findViewById(R.id.subscription_step_description)
        progressBar = findViewById(R.id.subscription_progress_bar)
        contentView = findViewById(R.id.subscription_step_content)

        // Starting at zero alpha and GONE means the first fade-in in showLoading starts from fully
        // transparent.
        progressBar?.alpha = 0f
        progressBar?.visibility = View.GONE

        // Runs inside the base constructor, so a subclass override executes before that subclass's
        // own property initializers; only the views bound above are ready here.
        createContentView(contentView)
    }

    var logoDrawable: Drawable?
        get() = logoImageView.drawable
        set(drawable) {
            // A null drawable hides the logo but leaves the previous drawable in the ImageView, so
            // the getter can still return it.
            if (drawable != null) {
                logoImageView.setImageDrawable(drawable)
                logoImageView.visibility = View.VISIBLE
            } else {
                logoImageView.visibility = View.GONE
            }

        }

    /**
     * Looked up by id on each call; returns null if the inflated layout has no view with that id.
     */
    fun getStepRootView(): LinearLayout? = findViewById(R.id.subscription_step_root)

    fun getContentContainerView(): RelativeLayout? = findViewById(R.id.subscription_step_container_content)

    abstract fun createContentView(container: ViewGroup?)

    open fun showNetworkError() {
        // Picks the message by connectivity: with a network the server was unreachable, without
        // one the device is offline.
        val errorString = if (NetworkHelper.isNetworkAvailable(context)) R.string.could_not_reach_server else R.string.no_internet_connection
        ToastHelper.showToast(context, errorString)
    }

    open fun showLoading() {
        isLoading = true

        contentView.apply {
            // INVISIBLE rather than GONE keeps the content's space in the layout while the spinner
            // shows.
            animate().alpha(0f).setDuration(300L).withEndAction { visibility = View.INVISIBLE }.start()
        }
        // If hideLoading runs within the 2000 ms, isLoading is false by the time this fires and
        // the spinner stays hidden; a load that ends after 1500 ms never shows it.
        this.postDelayed({
            if (this@AbstractStepView.isLoading) {
                progressBar.apply {
                    animate()
                        .alpha(1f)
                        .setDuration(300L)
                        .withStartAction { visibility = View.VISIBLE }
                        .withEndAction { }
                        .start()
                }
            }
        }, TIMEOUT_DELAY)
    }

    open fun hideLoading() {
        contentView.apply {
            animate()
                .alpha(1f)
                .setDuration(300L)
                .withStartAction { visibility = View.VISIBLE }
                .withEndAction { }
                .start()
        }
        progressBar.apply {
            // Fade out
            animate().alpha(0f).setDuration(300L).withEndAction { visibility = View.INVISIBLE }.start()
        }
        isLoading = false
    }

    fun showMessage(@StringRes messageResourceId: Int) = context?.showDialogIfNotFinishing {
        it.setMessage(VHXApplication.getString(messageResourceId))
        it.setCancelable(true)
        // removeAllTags strips markup from the label, because a button shows plain text.
        it.setPositiveButton(removeAllTags(VHXApplication.getString(R.string.subscription_contact_support))) { _, _ ->
            VHXApplication.openFeedbackEmailIntent()
        }
        it.setNegativeButton(android.R.string.cancel, null)
    }

    companion object {

        private val TIMEOUT_DELAY = 2000L
    }

}
