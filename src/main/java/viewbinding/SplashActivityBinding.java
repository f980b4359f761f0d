/*
 * Wraps the activity_splash layout, which exposes no child views, so the binding holds only the
 * ConstraintLayout root. inflate and inflateWith build the view and pass it to bind, which
 * null-checks and casts it.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import cz.talsator.annie3.R;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

public final class SplashActivityBinding implements ViewBinding {
    private final ConstraintLayout root;

    private SplashActivityBinding(ConstraintLayout root) {
        this.root = root;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static SplashActivityBinding inflate(LayoutInflater inflater) {
        return inflateWith(inflater, null, false);
    }

    public static SplashActivityBinding inflateWith(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_splash, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SplashActivityBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        // No child lookups happen, so the only failures are a NullPointerException for a null root
        // and a ClassCastException when the root is not a ConstraintLayout.
        return new SplashActivityBinding((ConstraintLayout) rootView);
    }
}
