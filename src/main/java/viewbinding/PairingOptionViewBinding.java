/*
 * Binds pairing_option_view: a ConstraintLayout root holding one AppCompatImageView and two
 * MaterialTextViews. inflate loads the layout unattached, adds it to parent on request, and calls
 * bind. bind finds the three children in the order pair_icon, pair_subtitle, pair_title and builds
 * the binding only if all three are present.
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

/**
 * View binding for the pairing_option_view layout.
 */
public final class PairingOptionViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView pairIcon;

  @NonNull
  public final MaterialTextView pairSubtitle;

  @NonNull
  public final MaterialTextView pairTitle;

  private PairingOptionViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView pairIcon, @NonNull MaterialTextView pairSubtitle,
      @NonNull MaterialTextView pairTitle) {
    this.rootView = rootView;
    this.pairIcon = pairIcon;
    this.pairSubtitle = pairSubtitle;
    this.pairTitle = pairTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PairingOptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params; attachToParent true requires a non-null parent, since
    // addView is called on it.
    View root = inflater.inflate(R.layout.pairing_option_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PairingOptionViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the missing view.
    int id;
    // A null lookup breaks to the throw with id still set; for example, if pair_icon exists but
    // pair_subtitle does not, id holds R.id.pair_subtitle and pair_title is never looked up, so a
    // missing title is reported only once the subtitle exists.
    missingId: {
      id = R.id.pair_icon;
      AppCompatImageView pairIcon = ViewBindings.findChildViewById(rootView, id);
      if (pairIcon == null) {
        break missingId;
      }

      id = R.id.pair_subtitle;
      MaterialTextView pairSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (pairSubtitle == null) {
        break missingId;
      }

      id = R.id.pair_title;
      MaterialTextView pairTitle = ViewBindings.findChildViewById(rootView, id);
      if (pairTitle == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with a ClassCastException.
      return new PairingOptionViewBinding((ConstraintLayout) rootView, pairIcon, pairSubtitle,
          pairTitle);
    }
    // Reached only through a break; getResourceName names the id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
