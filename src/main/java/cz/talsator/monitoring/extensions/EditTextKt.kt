/*
 * Helpers for text inputs: callbacks for the Done action and for edits made while focused, hint
 * colouring and a required marker, inline image insertion through an HTML image span, and reading
 * text with image placeholders removed. loadImageFromUri and getTrimmedText work together, because
 * each inserted image occupies an object replacement character that getTrimmedText strips.
 */
package cz.talsator.monitoring.extensions

import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import cz.talsator.annie3.R

fun EditText.doOnDoneButton(action: (Editable) -> Unit) {
    setOnEditorActionListener { v, actionId, event ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            action(this.text)
            return@setOnEditorActionListener true
        }
        false
    }
}

fun EditText.doAfterTextChanged(afterTextChanged: (text: String) -> Unit) {
    addTextChangedListener(
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text set from code while the field is unfocused does not reach the callback.
                if (hasFocus()) {
                    afterTextChanged(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        }
    )
}

val EditText.hasValidEmail get() = getTextString().isValidEmail()

fun EditText.setHintErrorState(isError: Boolean) {
    val color = if (isError) {
        // colorError must resolve to a colour resource id, since the id is passed to getColor.
        context.resolveAttributeResourceId(R.attr.colorError)
    } else {
        R.color.input_activated
    }
    setHintTextColor(ContextCompat.getColor(context, color))
}

fun EditText.markHintRequired() {
    // Each call adds another asterisk prefix.
    hint = "* $hint"
}

fun EditText.loadImageFromUri(uri: Uri, size: Int) {
    fun loadImageDrawable(source: String): Drawable? = try {
        context.contentResolver.openInputStream(Uri.parse(source))?.use { stream ->
            Drawable.createFromStream(stream, source)?.apply {
                // Image spans draw within the drawable's bounds, so every image becomes a size by
                // size square; any failure to open or decode yields null.
                setBounds(0, 0, size, size)
            }
        }
    } catch (e: Exception) {
        null
    }

    val imageGetter = Html.ImageGetter { source -> loadImageDrawable(source) }

    val imageSpanStr = HtmlCompat.fromHtml("<img src ='$uri'/>", HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null)

    // The text is rebuilt from plain text, so spans from earlier images are dropped and only the
    // new image remains.
    val strPrefix = getTrimmedText()
    SpannableStringBuilder("$strPrefix\n\n").apply {
        insert(this.length, imageSpanStr)
        text = this
    }

    // Set cursor bellow new image
    setSelection(strPrefix.length)
}

/**
 * Removes OBJECT REPLACEMENT CHARACTERs after HTML Image Spans and trims the text.
 */
fun EditText.getTrimmedText() = text.toString().replace("\uFFFC", "").trim()

fun EditText.getTextString(): String = text.toString()

/**
 * Lets the text wrap over several lines while the keyboard keeps its Done button.
 */
fun EditText.setupMultilineInput() {
    imeOptions = EditorInfo.IME_ACTION_DONE
    setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
}
