/*
 * Binds item_billing_title, whose root is a single TextView: inflate loads the layout and
 * optionally attaches it, and bind wraps that view without any child lookups.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the item_billing_title layout.
 */
public final class ItemBillingTitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textView;

  private ItemBillingTitleBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBillingTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true, parent must be non-null for the
    // addView call.
    View root = inflater.inflate(R.layout.item_billing_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBillingTitleBinding bind(@NonNull View rootView) {
    // The annotation is not enforced at run time, so a null root is rejected here explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is cast and stored twice, as rootView and as textView; a non-TextView root fails
    // with a ClassCastException.
    TextView textView = (TextView) rootView;

    return new ItemBillingTitleBinding((TextView) rootView, textView);
  }
}
