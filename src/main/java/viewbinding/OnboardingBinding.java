/*
 * Binds the onboarding screen to one object. The inflate overloads build the layout and pass its
 * root to bind, which looks up the pager, page indicator, navigation buttons and two layout
 * helpers by id and wraps them together. If any of the seven views is absent, bind throws instead
 * of returning, so every public field is non-null afterwards.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;

import cz.talsator.annie3.R;

import me.relex.circleindicator.CircleIndicator3;

import androidx.viewbinding.ViewBinding;

public final class OnboardingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Barrier and Group are ConstraintLayout helper views. They still carry ids, so bind finds them
   * like any other view and requires them in the same way.
   */
  @NonNull
  public final Barrier buttonsBarrier;

  @NonNull
  public final MaterialButton getStarted;

  @NonNull
  public final Group groupNavigation;

  @NonNull
  public final CircleIndicator3 indicator;

  @NonNull
  public final ImageButton next;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final Button skip;

  private OnboardingBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier buttonsBarrier,
      @NonNull MaterialButton getStarted, @NonNull Group groupNavigation,
      @NonNull CircleIndicator3 indicator, @NonNull ImageButton next, @NonNull ViewPager2 pager,
      @NonNull Button skip) {
    this.rootView = rootView;
    this.buttonsBarrier = buttonsBarrier;
    this.getStarted = getStarted;
    this.groupNavigation = groupNavigation;
    this.indicator = indicator;
    this.next = next;
    this.pager = pager;
    this.skip = skip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnboardingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attach set to false, so the returned view is the layout root rather
    // than the parent. The parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_onboarding, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnboardingBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Each failed lookup breaks out here with id set to the view that was searched for, so the
    // code after the block knows which one to name.
    missingId: {
      id = R.id.barrier_buttons;
      Barrier buttonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBarrier == null) {
        break missingId;
      }

      id = R.id.get_started;
      MaterialButton getStarted = ViewBindings.findChildViewById(rootView, id);
      if (getStarted == null) {
        break missingId;
      }

      id = R.id.group_navigation;
      Group groupNavigation = ViewBindings.findChildViewById(rootView, id);
      if (groupNavigation == null) {
        break missingId;
      }

      id = R.id.indicator;
      CircleIndicator3 indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = R.id.next;
      ImageButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.skip;
      Button skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view. The cast requires the layout's root to
      // be a ConstraintLayout.
      return new OnboardingBinding((ConstraintLayout) rootView, buttonsBarrier, getStarted,
          groupNavigation, indicator, next, pager, skip);
    }
    // Converts the int id back to its resource name. For example, if the skip button is missing,
    // the name ends in id/skip, so the exception message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
