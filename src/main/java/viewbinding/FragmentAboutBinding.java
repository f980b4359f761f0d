/*
 * Binds the fragment_about layout: inflate loads it without attaching, then attaches it through
 * addView when asked, and bind looks up eight children by id in a fixed order before building the
 * binding with the root cast to ConstraintLayout. Any child that can't be found stops bind with a
 * NullPointerException naming that id, so a returned binding never holds a null field.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the fragment_about layout.
 */
public final class FragmentAboutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * background and space are typed as plain View, so bind accepts a view of any class under those
   * ids, unlike the typed fields, whose views must match their declared class.
   */
  @NonNull
  public final View background;

  @NonNull
  public final MaterialButton facebook;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final MaterialButton rateUs;

  @NonNull
  public final View space;

  @NonNull
  public final MaterialButton twitter;

  @NonNull
  public final MaterialTextView version;

  @NonNull
  public final MaterialButton website;

  private FragmentAboutBinding(@NonNull ConstraintLayout rootView, @NonNull View background,
      @NonNull MaterialButton facebook, @NonNull AppCompatImageView icon,
      @NonNull MaterialButton rateUs, @NonNull View space, @NonNull MaterialButton twitter,
      @NonNull MaterialTextView version, @NonNull MaterialButton website) {
    this.rootView = rootView;
    this.background = background;
    this.facebook = facebook;
    this.icon = icon;
    this.rateUs = rateUs;
    this.space = space;
    this.twitter = twitter;
    this.version = version;
    this.website = website;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; with attachToParent true it must be non-null,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the missing view.
    int id;
    // A break from any lookup skips the return and reaches the throw with id left at the failing
    // lookup; for example, with background and facebook present but icon absent, the message names
    // the icon resource and the five later lookups are skipped.
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.facebook;
      MaterialButton facebook = ViewBindings.findChildViewById(rootView, id);
      if (facebook == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.rate_us;
      MaterialButton rateUs = ViewBindings.findChildViewById(rootView, id);
      if (rateUs == null) {
        break missingId;
      }

      id = R.id.space;
      View space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.twitter;
      MaterialButton twitter = ViewBindings.findChildViewById(rootView, id);
      if (twitter == null) {
        break missingId;
      }

      id = R.id.version;
      MaterialTextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      id = R.id.website;
      MaterialButton website = ViewBindings.findChildViewById(rootView, id);
      if (website == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ConstraintLayout; another root class fails here
      // with a ClassCastException even after every child was found.
      return new FragmentAboutBinding((ConstraintLayout) rootView, background, facebook, icon,
          rateUs, space, twitter, version, website);
    }
    // The throw is reached only through a break; getResourceName turns the numeric id into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
