/*
 * Loads a URL into an ImageView with Glide, showing the placeholder while loading and again if
 * loading fails.
 */
package tv.vhx.util.imaging

import android.support.annotation.DrawableRes
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import tv.vhx.R

fun ImageView.loadImage(url: String?, @DrawableRes placeholder: Int = R.drawable.thumbnail_placeholder) {
    Glide.with(this).load(url).apply(RequestOptions().placeholder(placeholder).error(placeholder)).into(this)
}
