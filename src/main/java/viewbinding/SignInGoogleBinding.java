/*
 * Binds an existing view tree that contains a sign-in image button and a label. With no inflate
 * method, callers pass a root they inflated or included elsewhere. bind looks up both children,
 * throws a NullPointerException naming the first missing id, and keeps the root as an uncast View.
 */
package viewbinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class SignInGoogleBinding implements ViewBinding {
    private final View root;

    public final AppCompatImageButton signInGoogle;

    public final MaterialTextView signInWithLabel;

    private SignInGoogleBinding(View root, AppCompatImageButton signInGoogle,
            MaterialTextView signInWithLabel) {
        this.root = root;
        this.signInGoogle = signInGoogle;
        this.signInWithLabel = signInWithLabel;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static SignInGoogleBinding bind(View rootView) {
        // Set before each lookup so that, after a break, it identifies which of the two views was
        // missing.
        int id;
        missingId: {
            id = R.id.sign_in_google;
            AppCompatImageButton signInGoogle = ViewBindings.findChildViewById(rootView, id);
            if (signInGoogle == null) {
                break missingId;
            }

            id = R.id.sign_in_with_label;
            MaterialTextView signInWithLabel = ViewBindings.findChildViewById(rootView, id);
            if (signInWithLabel == null) {
                break missingId;
            }

            return new SignInGoogleBinding(rootView, signInGoogle, signInWithLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
