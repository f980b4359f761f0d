/*
 * Binds the item_billing_subscription layout, whose root is a FrameLayout, to six typed children.
 * inflate loads the layout without attaching, adds it to parent when asked, and hands the root to
 * bind. bind looks up each child in a fixed order and either builds the binding or throws a
 * NullPointerException naming the first missing id. The single inflate method takes a parent,
 * which may be null only when attachToParent is false.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the item_billing_subscription layout.
 */
public final class ItemBillingSubscriptionBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot(), so callers get the layout root as its concrete
   * FrameLayout type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialTextView discount;

  @NonNull
  public final MaterialTextView favorite;

  @NonNull
  public final AppCompatImageView iconPurchased;

  /**
   * A ConstraintLayout found under the FrameLayout root; findChildViewById searches below
   * rootView, so this is always a different view from the root.
   */
  @NonNull
  public final ConstraintLayout subscription;

  @NonNull
  public final MaterialTextView subtitle;

  @NonNull
  public final MaterialTextView title;

  private ItemBillingSubscriptionBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialTextView discount, @NonNull MaterialTextView favorite,
      @NonNull AppCompatImageView iconPurchased, @NonNull ConstraintLayout subscription,
      @NonNull MaterialTextView subtitle, @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.discount = discount;
    this.favorite = favorite;
    this.iconPurchased = iconPurchased;
    this.subscription = subscription;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBillingSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root; the inflater never attaches, and the
    // addView that follows needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_billing_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBillingSubscriptionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the missing view.
    int id;
    // A null from any lookup breaks here to the throw with id unchanged; for example, with
    // discount found but favorite missing, id is R.id.favorite and the four later lookups are
    // skipped.
    missingId: {
      id = R.id.discount;
      MaterialTextView discount = ViewBindings.findChildViewById(rootView, id);
      if (discount == null) {
        break missingId;
      }

      id = R.id.favorite;
      MaterialTextView favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.icon_purchased;
      AppCompatImageView iconPurchased = ViewBindings.findChildViewById(rootView, id);
      if (iconPurchased == null) {
        break missingId;
      }

      id = R.id.subscription;
      ConstraintLayout subscription = ViewBindings.findChildViewById(rootView, id);
      if (subscription == null) {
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

      // Reached only when all six lookups succeeded; a root that is not a FrameLayout fails this
      // cast with a ClassCastException.
      return new ItemBillingSubscriptionBinding((FrameLayout) rootView, discount, favorite,
          iconPurchased, subscription, subtitle, title);
    }
    // Reached only through a break; getResourceName gives the failing id's resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
