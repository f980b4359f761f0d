/*
 * Binds the item_full_account_benefit layout: an icon, a text and a background view on a
 * ConstraintLayout root. inflate builds the tree from the resource and passes its root to bind.
 * bind requires all three children and throws a NullPointerException naming the first missing one.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

public final class ItemFullAccountBenefitBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView benefitIcon;

  @NonNull
  public final MaterialTextView benefitText;

  /**
   * Bound from the id bg, not from an id named background, so the field and the id must be kept in
   * step by hand.
   */
  @NonNull
  public final View background;

  private ItemFullAccountBenefitBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView benefitIcon, @NonNull MaterialTextView benefitText,
      @NonNull View background) {
    this.rootView = rootView;
    this.benefitIcon = benefitIcon;
    this.benefitText = benefitText;
    this.background = background;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFullAccountBenefitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for the root's layout params; the root is added to it below only if
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_full_account_benefit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFullAccountBenefitBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Any null lookup breaks out with id at that view, so the order sets what is reported. If
    // benefit_text and bg are both absent, the message names benefit_text.
    missingId: {
      id = R.id.benefit_icon;
      AppCompatImageView benefitIcon = ViewBindings.findChildViewById(rootView, id);
      if (benefitIcon == null) {
        break missingId;
      }

      id = R.id.benefit_text;
      MaterialTextView benefitText = ViewBindings.findChildViewById(rootView, id);
      if (benefitText == null) {
        break missingId;
      }

      id = R.id.bg;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout.
      return new ItemFullAccountBenefitBinding((ConstraintLayout) rootView, benefitIcon,
          benefitText, background);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
