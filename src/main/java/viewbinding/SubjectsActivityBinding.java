/*
 * Wraps the activity_subjects layout, whose root is a FragmentContainerView returned both by
 * getRoot and as container. inflate delegates to inflateWith with no parent. inflateWith inflates,
 * optionally attaches, then calls bind, which null-checks and casts the root.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentContainerView;

import cz.talsator.annie3.R;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

public final class SubjectsActivityBinding implements ViewBinding {
    private final FragmentContainerView root;

    public final FragmentContainerView container;

    private SubjectsActivityBinding(FragmentContainerView root, FragmentContainerView container) {
        this.root = root;
        this.container = container;
    }

    @Override
    public FragmentContainerView getRoot() {
        return root;
    }

    public static SubjectsActivityBinding inflate(LayoutInflater inflater) {
        return inflateWith(inflater, null, false);
    }

    public static SubjectsActivityBinding inflateWith(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_subjects, parent, false);
        // Attaching needs a non-null parent; the no-argument inflate passes false, so it never
        // reaches addView.
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SubjectsActivityBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        FragmentContainerView view = (FragmentContainerView) rootView;
        // Same object as root, since the container is the layout's top view.
        FragmentContainerView container = view;
        return new SubjectsActivityBinding((FragmentContainerView) rootView, container);
    }
}
