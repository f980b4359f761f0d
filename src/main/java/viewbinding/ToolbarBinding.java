/*
 * Binds an existing view tree that contains a Toolbar with the toolbar id. With no inflate method,
 * callers supply the root, which is kept as an uncast View.
 */
package viewbinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class ToolbarBinding implements ViewBinding {
    private final View root;

    public final Toolbar toolbar;

    private ToolbarBinding(View root, Toolbar toolbar) {
        this.root = root;
        this.toolbar = toolbar;
    }

    @Override
    public View getRoot() {
        return root;
    }

    public static ToolbarBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.toolbar;
            // The toolbar must sit below rootView. If it is missing, or rootView is not a
            // ViewGroup, the lookup returns null and the throw below names toolbar.
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new ToolbarBinding(rootView, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
