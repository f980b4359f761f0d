/*
 * Binds the cart billing layout. inflate builds the layout and passes it to bind, which finds the
 * back button and the content view by id and throws if either is missing.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;

/**
 * View binding for the fragment_cart_billing layout: the billing screen's content under a back
 * button.
 */
public final class CartBillingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView backButton;

  @NonNull
  public final View content;

  private CartBillingBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView backButton,
      @NonNull View content) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.content = content;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CartBillingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent only supply layout params. The view is attached
    // through addView only when asked, and bind runs either way.
    View root = inflater.inflate(R.layout.fragment_cart_billing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CartBillingBinding bind(@NonNull View rootView) {
    int id;
    // On a missing view, the break leaves id set to that view's id, which the code after the block
    // turns into a resource name for the exception.
    missingId: {
      id = R.id.back_button;
      AppCompatImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, while content stays a plain View, so any view type under
      // that id binds.
      return new CartBillingBinding((FrameLayout) rootView, backButton, content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
