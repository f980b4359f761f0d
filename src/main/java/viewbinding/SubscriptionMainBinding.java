/*
 * Wraps the fragment_subscription_main layout, a ConstraintLayout root holding one
 * FragmentContainerView child. inflate uses no parent. inflateWith inflates, attaches only on
 * request and calls bind. bind finds the container below the root and casts the root, throwing if
 * the container is absent.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class SubscriptionMainBinding implements ViewBinding {
    private final ConstraintLayout root;

    public final FragmentContainerView fragmentContainer;

    private SubscriptionMainBinding(ConstraintLayout root, FragmentContainerView fragmentContainer) {
        this.root = root;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static SubscriptionMainBinding inflate(LayoutInflater inflater) {
        return inflateWith(inflater, null, false);
    }

    public static SubscriptionMainBinding inflateWith(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated detached even when attachToParent is true, so the single explicit
        // addView is the only place it joins the parent.
        View root = inflater.inflate(R.layout.fragment_subscription_main, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SubscriptionMainBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.fragment_container;
            // Unlike the bindings whose root is the container, this container must be a child, so
            // a layout whose root is itself the container would fail this lookup.
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            return new SubscriptionMainBinding((ConstraintLayout) rootView, fragmentContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
