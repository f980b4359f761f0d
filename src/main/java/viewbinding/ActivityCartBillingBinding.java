/*
 * Binds the activity_cart_billing layout: a ConstraintLayout root holding a close image and a
 * nested FragmentContainerView. inflate creates the tree detached, optionally adds it to parent,
 * and passes the root to bind. bind requires both children and throws, naming the first missing
 * id. container and rootView are the same root view.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityCartBillingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView close;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final ConstraintLayout container;

  private ActivityCartBillingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView close, @NonNull FragmentContainerView fragmentContainer,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.close = close;
    this.fragmentContainer = fragmentContainer;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCartBillingBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached tree, with no parent and nothing attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCartBillingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_cart_billing, parent, false);
    // parent must be non-null when attachToParent is true; it is dereferenced only in this branch.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCartBillingBinding bind(@NonNull View rootView) {
    // Each break reports the id of the required view that was not found.
    int id;
    // close is checked before fragment_container, so when both are absent the error names close.
    missingId: {
      id = R.id.close;
      AppCompatImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The root is cast here and again at the constructor call, which yields one object for both
      // fields. A root that is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new ActivityCartBillingBinding((ConstraintLayout) rootView, close, fragmentContainer,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
