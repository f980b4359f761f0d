/*
 * Binds the item_billing_subtitle layout, whose root is itself a TextView, so the binding wraps
 * that one view and does no child lookups.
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
 * View binding for the item_billing_subtitle layout.
 */
public final class ItemBillingSubtitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textView;

  private ItemBillingSubtitleBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBillingSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_billing_subtitle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBillingSubtitleBinding bind(@NonNull View rootView) {
    // @NonNull is only an annotation, so this check is what rejects a null root at run time, with
    // the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // textView and rootView end up as the same object; a root of any other class fails this cast
    // with a ClassCastException.
    TextView textView = (TextView) rootView;

    return new ItemBillingSubtitleBinding((TextView) rootView, textView);
  }
}
