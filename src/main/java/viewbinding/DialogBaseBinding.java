/*
 * Ties the dialog_base layout to typed fields: inflate loads the layout and hands its root to
 * bind, which looks up nine child views by id and passes them, with the root cast to FrameLayout,
 * to the private constructor. Because bind is the only caller of that constructor, every field of
 * a built binding is non-null, and a child that can't be found makes bind throw instead. The
 * one-argument inflate goes through the three-argument form with no parent.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.UnderlinedTextButton;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the dialog_base layout.
 */
public final class DialogBaseBinding implements ViewBinding {
  /**
   * bind casts the inflated root to FrameLayout, so a layout whose root is another class fails
   * there with a ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final MaterialButton btnNegative;

  @NonNull
  public final MaterialButton btnNeutral;

  @NonNull
  public final MaterialButton btnPositive;

  @NonNull
  public final AppCompatImageButton close;

  @NonNull
  public final LinearLayout dynamicsViews;

  @NonNull
  public final MaterialTextView message;

  @NonNull
  public final UnderlinedTextButton textButton;

  @NonNull
  public final MaterialTextView title;

  /**
   * Only stores what bind already checked; no lookup or validation happens here.
   */
  private DialogBaseBinding(@NonNull FrameLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull MaterialButton btnNegative,
      @NonNull MaterialButton btnNeutral, @NonNull MaterialButton btnPositive,
      @NonNull AppCompatImageButton close, @NonNull LinearLayout dynamicsViews,
      @NonNull MaterialTextView message, @NonNull UnderlinedTextButton textButton,
      @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.animation = animation;
    this.btnNegative = btnNegative;
    this.btnNeutral = btnNeutral;
    this.btnPositive = btnPositive;
    this.close = close;
    this.dynamicsViews = dynamicsViews;
    this.message = message;
    this.textButton = textButton;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params written on the layout's root element are not applied, and
    // nothing is attached; the caller adds the root where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true; parent only
    // supplies layout params for the root, and attaching is done next with addView.
    View root = inflater.inflate(R.layout.dialog_base, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBaseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the missing view.
    int id;
    // Every failed lookup breaks out of this block past the return and lands on the throw, with id
    // still holding the id that failed. Lookups run in a fixed order and stop at the first miss,
    // so only one id is reported even when several are missing; for example, if animation is found
    // but btn_negative is not, id is R.id.btn_negative and the seven later lookups never run.
    missingId: {
      id = R.id.animation;
      // findChildViewById returns null when no view under rootView has this id; a view with the id
      // but of another class fails at this assignment with a ClassCastException.
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.btn_negative;
      MaterialButton btnNegative = ViewBindings.findChildViewById(rootView, id);
      if (btnNegative == null) {
        break missingId;
      }

      id = R.id.btn_neutral;
      MaterialButton btnNeutral = ViewBindings.findChildViewById(rootView, id);
      if (btnNeutral == null) {
        break missingId;
      }

      id = R.id.btn_positive;
      MaterialButton btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.close;
      AppCompatImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.dynamics_views;
      LinearLayout dynamicsViews = ViewBindings.findChildViewById(rootView, id);
      if (dynamicsViews == null) {
        break missingId;
      }

      id = R.id.message;
      MaterialTextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.text_button;
      UnderlinedTextButton textButton = ViewBindings.findChildViewById(rootView, id);
      if (textButton == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeeded, so no null reaches the constructor.
      return new DialogBaseBinding((FrameLayout) rootView, animation, btnNegative, btnNeutral,
          btnPositive, close, dynamicsViews, message, textButton, title);
    }
    // Reached only through a break; getResourceName turns the stored numeric id into its full
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
