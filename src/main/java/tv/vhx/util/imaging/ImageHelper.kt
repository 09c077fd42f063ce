/*
 * Wraps Glide to load URLs either straight into an ImageView or into a BitmapTarget callback, with
 * an optional cheap blur. BitmapTarget turns Glide's success and failure into a single
 * onBitmapLoaded call. Blur is a singleton transformation whose fixed id keys Glide's caches.
 */
package tv.vhx.util.imaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import java.security.MessageDigest

/** Image loading with Glide. */
object ImageHelper {

    /** Loads [url] into [view] when it is an ImageView. */
    fun load(view: View?, url: String?, listener: RequestListener<Drawable>? = null) {
        // Any other view, or null, is silently ignored.
        val imageView = view as? ImageView ?: return
        Glide.with(imageView).load(url).listener(listener).into(imageView)
    }

    fun load(target: BitmapTarget, url: String?) {
        Glide.with(target.context).asBitmap().load(url).into(target)
    }

    fun loadBlurred(target: BitmapTarget, url: String?) {
        Glide.with(target.context).asBitmap().load(url).apply(RequestOptions.bitmapTransform(Blur)).into(target)
    }

    /** Receives the loaded bitmap as a drawable, or null when loading failed. */
    abstract class BitmapTarget(val context: Context) : SimpleTarget<Bitmap>() {
        abstract fun onBitmapLoaded(bitmapDrawable: Drawable?)

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // Wraps the bitmap with the context's resources so it draws at the screen's density.
            onBitmapLoaded(BitmapDrawable(context.resources, resource))
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            // Failure is reported as null, so callers handle both outcomes in one method.
            onBitmapLoaded(null)
        }
    }

    /** Blurs by scaling down to 1/8 and back up with filtering. */
    private object Blur : BitmapTransformation() {
        private const val ID = "tv.vhx.util.imaging.ImageHelper.Blur"

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            // Scaling down to an eighth and back up with filtering smears the detail. max(1, …)
            // keeps tiny images at least 1 pixel wide and high, so a 6×6 image becomes 1×1 and
            // then 6×6 again. The output keeps the source size, not outWidth and outHeight.
            val small = Bitmap.createScaledBitmap(toTransform, Math.max(1, toTransform.width / 8), Math.max(1, toTransform.height / 8), true)
            return Bitmap.createScaledBitmap(small, toTransform.width, toTransform.height, true)
        }

        /**
         * The constant id keeps blurred results cached apart from plain ones, and shared across
         * loads.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(ID.toByteArray())
        }

        /**
         * equals and hashCode both match the single instance, which Glide needs for its memory
         * cache keys.
         */
        override fun equals(other: Any?) = other === this
        override fun hashCode() = ID.hashCode()
    }
}
