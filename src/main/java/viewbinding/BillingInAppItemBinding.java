/*
 * Holds typed references to the views of the item_billing_in_app layout, so callers need no
 * repeated view lookups. inflate builds the layout, adds it to a parent only when asked, and hands
 * the root to bind. bind looks up five required children in a fixed order. It returns a binding
 * over all of them, or throws naming the first one it could not find. Every field is final and set
 * only by the private constructor, which only bind calls.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class BillingInAppItemBinding implements ViewBinding {
    /**
     * Kept private and typed as FrameLayout because bind casts the root to that class; read it
     * through getRoot.
     */
    private final FrameLayout root;

    public final AppCompatImageView iconPurchased;

    public final ConstraintLayout inApp;

    public final AppCompatImageView lifeTimeIcon;

    public final MaterialTextView subtitle;

    public final MaterialTextView title;

    private BillingInAppItemBinding(FrameLayout root, AppCompatImageView iconPurchased,
            ConstraintLayout inApp, AppCompatImageView lifeTimeIcon, MaterialTextView subtitle,
            MaterialTextView title) {
        this.root = root;
        this.iconPurchased = iconPurchased;
        this.inApp = inApp;
        this.lifeTimeIcon = lifeTimeIcon;
        this.subtitle = subtitle;
        this.title = title;
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }

    public static BillingInAppItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent while attachToRoot is false lets the inflater build layout params from
        // the parent without adding the view. The explicit addView below is then the only place
        // the view joins the parent, so it is never added twice.
        View root = inflater.inflate(R.layout.item_billing_in_app, parent, false);
        // Attaching calls addView on parent, so a caller passing true must also pass a non-null
        // parent.
        if(attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static BillingInAppItemBinding bind(View rootView) {
        // Holds the id of the lookup in progress. After a failed lookup the break leaves it on
        // that id, so the message below names exactly the missing view.
        int id;
        missingId: {
            id = R.id.icon_purchased;
            AppCompatImageView iconPurchased = ViewBindings.findChildViewById(rootView, id);
            if (iconPurchased == null) {
                break missingId;
            }

            id = R.id.in_app;
            ConstraintLayout inApp = ViewBindings.findChildViewById(rootView, id);
            if (inApp == null) {
                break missingId;
            }

            id = R.id.life_time_icon;
            AppCompatImageView lifeTimeIcon = ViewBindings.findChildViewById(rootView, id);
            if (lifeTimeIcon == null) {
                break missingId;
            }

            id = R.id.subtitle;
            MaterialTextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            id = R.id.title;
            MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new BillingInAppItemBinding((FrameLayout) rootView, iconPurchased, inApp, lifeTimeIcon, subtitle, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
