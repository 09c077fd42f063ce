/*
 * Keeps an image view at 16:9. After the normal measure pass, it keeps either the measured width
 * or the measured height, as chosen, and derives the other side from it.
 */
package tv.vhx.util.ui

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/** An image view kept at 16:9; the measured width or height decides the other side. */
class AspectRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    enum class AspectRatioConstraintBase { WIDTH, HEIGHT }

    private var constraintBase = AspectRatioConstraintBase.WIDTH
    private val aspectRatio = 16f / 9f

    fun setAspectRatioConstraintBase(base: AspectRatioConstraintBase) {
        if (constraintBase != base) {
            constraintBase = base
            // Only a real change triggers a new measure pass.
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        when (constraintBase) {
            // For example, a width of 1280 gives a height of 720. The result is truncated toward
            // zero.
            AspectRatioConstraintBase.WIDTH -> setMeasuredDimension(measuredWidth, (measuredWidth / aspectRatio).toInt())
            // For example, a height of 360 gives a width of 640.
            AspectRatioConstraintBase.HEIGHT -> setMeasuredDimension((measuredHeight * aspectRatio).toInt(), measuredHeight)
        }
    }
}
