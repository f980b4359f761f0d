/*
 * Binds an existing view tree that holds an UnderlinedTextButton and a RecyclerView. Only bind is
 * provided, so the caller supplies the root. The root stays a plain View with no cast, so its type
 * is not checked. Both ids must still be found beneath it, or bind throws naming the first missing
 * one.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.UnderlinedTextButton;

import androidx.viewbinding.ViewBinding;

public final class PurchasedItemsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final UnderlinedTextButton alreadyPurchased;

  @NonNull
  public final RecyclerView billingItems;

  private PurchasedItemsBinding(@NonNull View rootView,
      @NonNull UnderlinedTextButton alreadyPurchased, @NonNull RecyclerView billingItems) {
    this.rootView = rootView;
    this.alreadyPurchased = alreadyPurchased;
    this.billingItems = billingItems;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchasedItemsBinding bind(@NonNull View rootView) {
    // Each break reports the id of the required view that was not found.
    int id;
    missingId: {
      // already_purchased is looked up before billing_items, so it is the id reported if both are
      // absent.
      id = R.id.already_purchased;
      UnderlinedTextButton alreadyPurchased = ViewBindings.findChildViewById(rootView, id);
      if (alreadyPurchased == null) {
        break missingId;
      }

      id = R.id.billing_items;
      RecyclerView billingItems = ViewBindings.findChildViewById(rootView, id);
      if (billingItems == null) {
        break missingId;
      }

      // No cast is needed here, since rootView is kept as a plain View.
      return new PurchasedItemsBinding(rootView, alreadyPurchased, billingItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
