/*
 * Builds an AlertDialog whose whole content is one inflated DialogBaseBinding layout. Each setter
 * writes text, click handlers or visibility straight into those views and returns the builder for
 * chaining, and create() attaches the layout as the dialog's view. Button handlers run the
 * caller's action and then dismiss whatever dialog the dialog field holds at click time, and that
 * field is only set inside create(). Views that no setter touches keep the visibility the layout
 * gives them.
 */
package cz.talsator.monitoring.ui.dialogs

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.RawRes
import androidx.appcompat.app.AlertDialog
import cz.talsator.monitoring.extensions.setSafeClickListener
import viewbinding.DialogBaseBinding

class CustomDialogBuilder(context: Context) : MaterialAlertDialogWithAnimationBuilder(context) {

    /**
     * Created on first use from the builder's context and used only to inflate the binding.
     */
    private val inflater by lazy { LayoutInflater.from(context) }
    /**
     * Stays null until create() runs; the button listeners read it when clicked, not when they are
     * set, so a click before create() dismisses nothing.
     */
    private var dialog: AlertDialog? = null
    /**
     * Inflated on the first setter or create() call, so all setters and create() share this one
     * view tree.
     */
    private val views by lazy { DialogBaseBinding.inflate(this.inflater) }
    /**
     * Defaults to a no-op, so the close button works even if setOnCloseListener is never called.
     */
    private var onCloseListener: () -> Unit = {}

    override fun setTitle(titleId: Int): CustomDialogBuilder {
        views.title.text = context.getString(titleId)
        return this
    }

    override fun setMessage(messageId: Int): CustomDialogBuilder {
        views.message.text = context.getString(messageId)
        return this
    }

    override fun setMessage(message: CharSequence?): CustomDialogBuilder {
        views.message.text = message
        return this
    }

    override fun setTitle(title: CharSequence?): CustomDialogBuilder {
        views.title.text = title
        return this
    }

    /**
     * Makes the negative button visible and wires it to run the action, then dismiss; a second
     * call replaces both the text and the listener.
     */
    override fun setNegativeButton(
        titleId: Int,
        buttonAction: () -> Unit
    ): CustomDialogBuilder {
        views.btnNegative.apply {
            text = this.context.getString(titleId)
            setSafeClickListener {
                buttonAction()
                dialog?.dismiss()
            }
            visibility = View.VISIBLE
        }

        return this
    }

    override fun setNegativeButton(
        title: CharSequence,
        buttonAction: () -> Unit
    ): CustomDialogBuilder {
        views.btnNegative.apply {
            text = title
            setSafeClickListener {
                buttonAction()
                dialog?.dismiss()
            }
            visibility = View.VISIBLE
        }
        return this
    }

    fun setPositiveButton(
        titleId: Int,
        buttonAction: () -> Unit
    ): CustomDialogBuilder {
        views.btnPositive.apply {
            text = this.context.getString(titleId)
            setSafeClickListener {
                buttonAction()
                dialog?.dismiss()
            }
            visibility = View.VISIBLE
        }

        return this
    }

    fun setPositiveButton(
        title: CharSequence,
        buttonAction: () -> Unit
    ): CustomDialogBuilder {
        views.btnPositive.apply {
            text = title
            setSafeClickListener {
                buttonAction()
                dialog?.dismiss()
            }
            visibility = View.VISIBLE
        }
        return this
    }

    /**
     * The declared return type is the base builder, so in a chain only base-builder methods can
     * follow this call.
     */
    override fun setNeutralText(text: CharSequence, action: () -> Unit): MaterialAlertDialogWithAnimationBuilder {
        views.btnNeutral.apply {
            this.text = text
            setSafeClickListener {
                action()
                dialog?.dismiss()
            }
            visibility = View.VISIBLE
        }
        return this
    }

    /**
     * Appends, so each call adds one more child to the container instead of replacing the previous
     * view.
     */
    fun addCustomView(view: View): MaterialAlertDialogWithAnimationBuilder {
        views.dynamicsViews.apply {
            addView(view)
            visibility = View.VISIBLE
        }
        return this
    }

    /**
     * Unlike the other buttons, the link button runs its action without dismissing the dialog.
     */
    fun setLinkButton(
        titleId: Int,
        buttonAction: () -> Unit
    ): CustomDialogBuilder {
        views.textButton.apply {
            text = this.context.getString(titleId)
            setSafeClickListener {
                buttonAction()
            }
            visibility = View.VISIBLE
        }
        return this
    }

    fun setOnCloseListener(buttonAction: () -> Unit): CustomDialogBuilder {
        onCloseListener = buttonAction
        return this
    }

    fun hideCloseButton(): MaterialAlertDialogWithAnimationBuilder {
        views.close.visibility = View.GONE
        return this
    }

    fun setAnimation(@RawRes resId: Int): CustomDialogBuilder {
        views.animation.apply {
            setAnimation(resId)
            visibility = View.VISIBLE
        }
        return this
    }

    /**
     * setView must run before super.create(), so the built dialog contains the inflated layout.
     */
    override fun create(): AlertDialog {
        setView(views.root)

        dialog = super.create()
        // Dismisses first, then calls onCloseListener, which is read at click time and so may be
        // set after create().
        views.close.setSafeClickListener {
            dialog?.dismiss()
            onCloseListener()
        }
        // Clears the window's default background, so only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return dialog ?: super.create()
    }
}
