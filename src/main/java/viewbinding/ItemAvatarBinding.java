/*
 * Wraps the item_avatar layout, whose root is itself the avatar image view, so bind needs no child
 * lookups and only null-checks and casts the root. inflate builds the layout with the parent's
 * layout params, adds it to the parent only when asked, then binds it.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import cz.talsator.annie3.R;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

public final class ItemAvatarBinding implements ViewBinding {
    private final AppCompatImageView root;

    public final AppCompatImageView avatar;

    private ItemAvatarBinding(AppCompatImageView root, AppCompatImageView avatar) {
        this.root = root;
        this.avatar = avatar;
    }

    @Override
    public AppCompatImageView getRoot() {
        return root;
    }

    public static ItemAvatarBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_avatar, parent, false);
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemAvatarBinding bind(View rootView) {
        Objects.requireNonNull(rootView, "rootView");
        // Throws ClassCastException unless the layout root is an AppCompatImageView; root and
        // avatar then refer to the same object.
        AppCompatImageView view = (AppCompatImageView) rootView;
        AppCompatImageView avatar = view;
        return new ItemAvatarBinding((AppCompatImageView) rootView, avatar);
    }
}
