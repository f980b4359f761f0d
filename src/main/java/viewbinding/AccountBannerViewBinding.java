/*
 * Binds the account_banner_view layout to typed fields. inflate builds the view tree and hands its
 * root to bind. bind looks up each required child by id and either returns one object holding them
 * all or throws, naming the first id it could not find. The root fills both rootView and
 * container, so the two fields refer to the same ConstraintLayout. All fields are final and set
 * once, so a binding always reflects the tree it was built from.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class AccountBannerViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView caret;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final MaterialTextView subtitle;

  @NonNull
  public final MaterialTextView title;

  private AccountBannerViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView caret, @NonNull AppCompatImageView icon,
      @NonNull ConstraintLayout container, @NonNull MaterialTextView subtitle,
      @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.caret = caret;
    this.icon = icon;
    this.container = container;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountBannerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated with attach set to false and added by hand below. A caller
    // passing attachToParent true must therefore also pass a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.account_banner_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountBannerViewBinding bind(@NonNull View rootView) {
    // Each break reports the id of the required view that was not found.
    int id;
    // Lookups run caret, icon, subtitle, title. If, say, both icon and title are missing, only
    // icon is reported, because the first break wins.
    missingId: {
      id = R.id.caret;
      AppCompatImageView caret = ViewBindings.findChildViewById(rootView, id);
      if (caret == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // This cast runs only after caret and icon are found. A missing child is therefore reported
      // before a root of the wrong type can raise ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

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

      return new AccountBannerViewBinding((ConstraintLayout) rootView, caret, icon, container,
          subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
