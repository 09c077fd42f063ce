package tv.vhx.extension

import android.content.Context
import android.graphics.Matrix
import android.os.Build
import android.support.annotation.LayoutRes
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

@Suppress("UNCHECKED_CAST")
fun <T : View> ViewGroup.inflate(@LayoutRes layout: Int, attachToRoot: Boolean = false): T =
        LayoutInflater.from(context).inflate(layout, this, attachToRoot) as T

fun View.hideKeyboard() {
    val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    manager?.hideSoftInputFromWindow(windowToken, 0)
    clearFocus()
}

fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/** Scales the image to fill the view's width and anchors it to the top edge. */
fun ImageView.scaleTopCenter() {
    scaleType = ImageView.ScaleType.MATRIX
    val apply = {
        val drawable = drawable
        if (drawable != null && drawable.intrinsicWidth > 0 && width > 0) {
            val scale = width.toFloat() / drawable.intrinsicWidth
            imageMatrix = Matrix().apply { setScale(scale, scale) }
        }
    }
    addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> apply() }
    apply()
}

@Suppress("DEPRECATION")
fun String.toHtml(): Spanned =
        if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(this)

/** Shows [html] with working links. */
fun TextView.setHtmlText(html: String?) {
    text = (html ?: "").toHtml()
    movementMethod = LinkMovementMethod.getInstance()
}

fun removeAllTags(html: String): String = html.toHtml().toString().trim()

fun isEmail(text: CharSequence?): Boolean = text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches()

@JvmName("isEmailExtension")
fun CharSequence?.isEmail(): Boolean = isEmail(this)
