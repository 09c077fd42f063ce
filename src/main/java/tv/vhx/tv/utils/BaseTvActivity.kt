/*
 * Shows one content fragment in a single container, replacing it with an error screen and back
 * with a fresh one on retry, and gives a leanback BackgroundManager tied to the activity window.
 * Content is added only on first creation, because after a restore the fragment manager brings
 * back the earlier fragment. The BackgroundManager.loadImage extension paints a solid colour at
 * once and later swaps in a blurred image.
 */
package tv.vhx.tv.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v17.leanback.app.BackgroundManager
import android.support.v4.app.Fragment
import tv.vhx.R
import tv.vhx.tv.TvActivity
import tv.vhx.tv.browse.TvErrorFragment
import tv.vhx.util.imaging.ImageHelper

/**
 * A TV screen made of one content fragment in R.id.tv_content of [layoutContentId]. An error
 * screen can take the fragment's place; its retry puts a new content fragment back.
 */
abstract class BaseTvActivity<T : Fragment> : TvActivity(), TvErrorFragment.InteractionListener {

    /**
     * Called on first creation and again on every retry; each result replaces whatever fragment
     * sits in R.id.tv_content.
     */
    abstract fun instantiateContentFragment(): T

    open val layoutContentId: Int
        get() = R.layout.tv_base

    /**
     * Made on first access, so it must be read after the window exists; attaching only when
     * detached avoids a second attach.
     */
    val backgroundManager: BackgroundManager by lazy {
        BackgroundManager.getInstance(this).apply { if (!isAttached) attach(window) }
    }

    /** True from a first creation until the window's enter animation has completed. */
    var hasEnterTransitionPending = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutContentId)
        if (savedInstanceState == null) {
            // Set true only when the window has a shared-element enter transition.
            hasEnterTransitionPending = window.sharedElementEnterTransition != null
            showContent(instantiateContentFragment())
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        hasEnterTransitionPending = false
    }

    fun showError() {
        showContent(TvErrorFragment())
    }

    override fun onRetry() {
        showContent(instantiateContentFragment())
    }

    private fun showContent(fragment: Fragment) {
        // Allowing state loss lets a retry or error swap go through after state is saved; such a
        // change can be lost on recreation.
        supportFragmentManager.beginTransaction().replace(R.id.tv_content, fragment).commitAllowingStateLoss()
    }
}

fun BackgroundManager.loadImage(context: Context, url: String?, defaultColor: Int = Color.DKGRAY) {
    setDrawable(ColorDrawable(defaultColor))

    ImageHelper.loadBlurred(object : ImageHelper.BitmapTarget(context) {
        override fun onBitmapLoaded(bitmapDrawable: Drawable?) {
            // A failed load or a detached manager leaves the default colour showing.
            if (this@loadImage.isAttached && bitmapDrawable != null) {
                this@loadImage.drawable = bitmapDrawable
            }
        }
    }, url)
}
