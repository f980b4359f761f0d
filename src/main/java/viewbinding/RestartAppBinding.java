/*
 * Wraps the activity_restart_app layout, whose ConstraintLayout root holds a restart button, a
 * crash message text and a Lottie animation view. inflate and inflateWith both lead into bind.
 * bind finds the three children in order, casts the root and returns the binding, or throws naming
 * the first child it could not find.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class RestartAppBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final MaterialButton btnRestartApp;

    public final MaterialTextView crashMessage;

    public final LottieAnimationView errorAnimation;

    private RestartAppBinding(ConstraintLayout root, MaterialButton btnRestartApp,
            MaterialTextView crashMessage, LottieAnimationView errorAnimation) {
        this.root = root;
        this.btnRestartApp = btnRestartApp;
        this.crashMessage = crashMessage;
        this.errorAnimation = errorAnimation;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static RestartAppBinding inflate(LayoutInflater inflater) {
        return inflateWith(inflater, null, false);
    }

    public static RestartAppBinding inflateWith(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed for its layout params while attachment is left to the explicit
        // addView below, so the view joins the parent at most once.
        View root = inflater.inflate(R.layout.activity_restart_app, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RestartAppBinding bind(View rootView) {
        int id;
        // Each failed lookup breaks out of this block with id still set to the missing view,
        // skipping the return and falling through to the throw.
        missingId: {
            id = R.id.btn_restart_app;
            MaterialButton btnRestartApp = ViewBindings.findChildViewById(rootView, id);
            if (btnRestartApp == null) {
                break missingId;
            }

            id = R.id.crash_message;
            MaterialTextView crashMessage = ViewBindings.findChildViewById(rootView, id);
            if (crashMessage == null) {
                break missingId;
            }

            id = R.id.error_animation;
            LottieAnimationView errorAnimation = ViewBindings.findChildViewById(rootView, id);
            if (errorAnimation == null) {
                break missingId;
            }

            // The ConstraintLayout cast throws ClassCastException if bind is given a root of any
            // other type.
            return new RestartAppBinding((ConstraintLayout) rootView, btnRestartApp, crashMessage, errorAnimation);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
