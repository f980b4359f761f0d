/*
 * Binds the fragment_producer layout under a ConstraintLayout root: a Lottie animation, a
 * LinearLayout of code boxes, two hint texts, a QR image, a title and an optional guideline.
 * inflate builds the tree detached, optionally adds it to parent, and passes the root to bind.
 * bind checks the six required children in order and throws, naming the first one missing.
 * guideline50 alone may be null.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class FragmentProducerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final LinearLayout codeBoxes;

  @NonNull
  public final MaterialTextView enterHintText;

  /**
   * May be null, because bind stores the guideline_50 lookup result without checking it; every use
   * must test for null first.
   */
  @Nullable
  public final Guideline guideline50;

  @NonNull
  public final AppCompatImageView qrCode;

  @NonNull
  public final MaterialTextView scanHintText;

  @NonNull
  public final MaterialTextView title;

  private FragmentProducerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animation, @NonNull LinearLayout codeBoxes,
      @NonNull MaterialTextView enterHintText, @Nullable Guideline guideline50,
      @NonNull AppCompatImageView qrCode, @NonNull MaterialTextView scanHintText,
      @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.animation = animation;
    this.codeBoxes = codeBoxes;
    this.enterHintText = enterHintText;
    this.guideline50 = guideline50;
    this.qrCode = qrCode;
    this.scanHintText = scanHintText;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProducerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent must be non-null when attachToParent is true, because the inflate call itself never
    // attaches.
    View root = inflater.inflate(R.layout.fragment_producer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProducerBinding bind(@NonNull View rootView) {
    // Each break reports the id of the required view that was not found.
    int id;
    missingId: {
      // Required ids are checked in the order animation, code_boxes, enter_hint_text, qr_code,
      // scan_hint_text, title. For example, if only qr_code and title are absent, the error names
      // qr_code.
      id = R.id.animation;
      LottieAnimationView animation = ViewBindings.findChildViewById(rootView, id);
      if (animation == null) {
        break missingId;
      }

      id = R.id.code_boxes;
      LinearLayout codeBoxes = ViewBindings.findChildViewById(rootView, id);
      if (codeBoxes == null) {
        break missingId;
      }

      id = R.id.enter_hint_text;
      MaterialTextView enterHintText = ViewBindings.findChildViewById(rootView, id);
      if (enterHintText == null) {
        break missingId;
      }

      // Optional view, not checked for null.
      Guideline guideline50 = ViewBindings.findChildViewById(rootView, R.id.guideline_50);

      // id still holds enter_hint_text's value from before the guideline lookup. It is set here so
      // that a missing QR image reports qr_code.
      id = R.id.qr_code;
      AppCompatImageView qrCode = ViewBindings.findChildViewById(rootView, id);
      if (qrCode == null) {
        break missingId;
      }

      id = R.id.scan_hint_text;
      MaterialTextView scanHintText = ViewBindings.findChildViewById(rootView, id);
      if (scanHintText == null) {
        break missingId;
      }

      // Read from cz.talsator.annie3.R, not the app's R. The other ids here come from the app's
      // R.
      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached with all six required views present. The root cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new FragmentProducerBinding((ConstraintLayout) rootView, animation, codeBoxes,
          enterHintText, guideline50, qrCode, scanHintText, title);
    }
    // The numeric id is turned into its resource name only on failure, so the success path does no
    // resource lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
