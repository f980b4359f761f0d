/*
 * Wraps the activity_password layout, whose root is a FragmentContainerView exposed both by
 * getRoot and as container; both fields hold the same object. inflate is the no-parent shortcut
 * for inflateWith, which inflates, optionally attaches and then binds.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

import cz.talsator.annie3.R;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

public final class PasswordBinding implements ViewBinding {
    private final FragmentContainerView root;

    public final FragmentContainerView container;

    private PasswordBinding(FragmentContainerView root, FragmentContainerView container) {
        this.root = root;
        this.container = container;
    }

    @Override
    public FragmentContainerView getRoot() {
        return root;
    }

    public static PasswordBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        // Throws ClassCastException unless the root is a FragmentContainerView. A null root fails
        // one line earlier with a NullPointerException whose message is rootView.
        FragmentContainerView view = (FragmentContainerView) rootView;
        FragmentContainerView container = view;
        return new PasswordBinding((FragmentContainerView) rootView, container);
    }

    public static PasswordBinding inflate(LayoutInflater inflater) {
        // With a null parent the root gets no parent layout params, and attach must stay false
        // because addView would be called on null.
        return inflateWith(inflater, null, false);
    }

    public static PasswordBinding inflateWith(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_password, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
