/*
 * Binds an existing view tree holding a label and a sign-up image button, with no inflate method
 * of its own. bind checks the label first, then the button, and throws a NullPointerException
 * naming the first one absent. The root stays an uncast View.
 */
package viewbinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class SignUpGoogleBinding implements ViewBinding {
    private final View root;

    public final MaterialTextView signInWithLabel;

    public final AppCompatImageButton signUpGoogle;

    private SignUpGoogleBinding(View root, MaterialTextView signInWithLabel,
            AppCompatImageButton signUpGoogle) {
        this.root = root;
        this.signInWithLabel = signInWithLabel;
        this.signUpGoogle = signUpGoogle;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static SignUpGoogleBinding bind(View rootView) {
        int id;
        missingId: {
            // The label is looked up under sign_in_with_label, the same id the sign-in binding
            // uses, so one view with that id can serve as the label for either binding.
            id = R.id.sign_in_with_label;
            MaterialTextView signInWithLabel = ViewBindings.findChildViewById(rootView, id);
            if (signInWithLabel == null) {
                break missingId;
            }

            id = R.id.sign_up_google;
            AppCompatImageButton signUpGoogle = ViewBindings.findChildViewById(rootView, id);
            if (signUpGoogle == null) {
                break missingId;
            }

            return new SignUpGoogleBinding(rootView, signInWithLabel, signUpGoogle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
