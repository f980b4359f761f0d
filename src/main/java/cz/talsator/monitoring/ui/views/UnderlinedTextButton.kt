/*
 * Material button whose text is always shown underlined: every setText call wraps the given text
 * in a fresh SpannableStringBuilder with one UnderlineSpan over its whole length. Construction
 * defaults to the defaultUnderlinedButtonStyle theme attribute. The init block reads and recycles
 * the UnderlinedTextButton styled attributes and logs any failure.
 */
package cz.talsator.monitoring.ui.views

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import cz.talsator.annie3.R

class UnderlinedTextButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.defaultUnderlinedButtonStyle
) : MaterialButton(
    context,
    attrs,
    defStyleAttr
) {
    init {
        try {
            // Falls back to the AppTheme_UnderlinedTextButton style when the theme does not set
            // the default style attribute; no value is read before recycling.
            val array = context.obtainStyledAttributes(
                attrs,
                cz.talsator.annie3.R.styleable.UnderlinedTextButton,
                R.attr.defaultUnderlinedButtonStyle,
                R.style.AppTheme_UnderlinedTextButton
            )
            array.recycle()
        } catch (e: Exception){
            timber.log.Timber.e(e)
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        val spannableString = SpannableStringBuilder()
        val span = UnderlineSpan()
        // This is always 0 because the builder is new, so the underline covers the full text; null
        // text is treated as empty.
        val starts = spannableString.length
        spannableString.append(text ?: "")
        // INCLUSIVE_EXCLUSIVE allows the zero-length span produced by empty text, where
        // EXCLUSIVE_EXCLUSIVE would throw.
        spannableString.setSpan(span, starts, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        super.setText(spannableString, type)
    }

    private companion object
}
