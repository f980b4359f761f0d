/*
 * Binds an already built view tree that contains a title text, a ViewPager2 and a
 * CircleIndicator3. Only bind is offered, so the caller must inflate or find the tree first. The
 * root is kept as a plain View with no cast, so any view type can serve as root as long as the
 * three ids are found beneath it. bind returns a binding only when all three lookups succeed;
 * otherwise it throws a NullPointerException naming the first absent id.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import me.relex.circleindicator.CircleIndicator3;

import androidx.viewbinding.ViewBinding;

public final class BenefitsPagerBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView benefitsFullAccountTitle;

  @NonNull
  public final ViewPager2 benefitsViewPager;

  @NonNull
  public final CircleIndicator3 indicator;

  private BenefitsPagerBinding(@NonNull View rootView,
      @NonNull MaterialTextView benefitsFullAccountTitle,
      @NonNull ViewPager2 benefitsViewPager, @NonNull CircleIndicator3 indicator) {
    this.rootView = rootView;
    this.benefitsFullAccountTitle = benefitsFullAccountTitle;
    this.benefitsViewPager = benefitsViewPager;
    this.indicator = indicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static BenefitsPagerBinding bind(@NonNull View rootView) {
    // Each break reports the id of the required view that was not found.
    int id;
    // Lookups run title, pager, indicator, and that order decides which id appears in the error
    // when more than one is missing.
    missingId: {
      id = R.id.benefits_full_account_title;
      MaterialTextView benefitsFullAccountTitle = ViewBindings.findChildViewById(rootView, id);
      if (benefitsFullAccountTitle == null) {
        break missingId;
      }

      id = R.id.benefits_view_pager;
      ViewPager2 benefitsViewPager = ViewBindings.findChildViewById(rootView, id);
      if (benefitsViewPager == null) {
        break missingId;
      }

      id = R.id.indicator;
      CircleIndicator3 indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      return new BenefitsPagerBinding(rootView, benefitsFullAccountTitle, benefitsViewPager,
          indicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
