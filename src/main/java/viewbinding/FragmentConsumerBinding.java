/*
 * Binds the views of the fragment_consumer layout: a code entry field, a scan button, hint texts,
 * a title and an optional guideline on a ConstraintLayout root. inflate builds the tree and passes
 * its root to bind. bind checks each required child in turn and either returns a binding with
 * every required reference filled or throws a NullPointerException naming the first missing id.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

public final class FragmentConsumerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView enterHintText;

  /**
   * May be null because bind does not require guideline_50; every other field is non-null once
   * construction succeeds.
   */
  @Nullable
  public final Guideline guideline;

  @NonNull
  public final AppCompatEditText inputCode;

  @NonNull
  public final MaterialTextView scanHintText;

  @NonNull
  public final MaterialButton scanQrCode;

  @NonNull
  public final MaterialTextView title;

  private FragmentConsumerBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView enterHintText, @Nullable Guideline guideline,
      @NonNull AppCompatEditText inputCode, @NonNull MaterialTextView scanHintText,
      @NonNull MaterialButton scanQrCode, @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.enterHintText = enterHintText;
    this.guideline = guideline;
    this.inputCode = inputCode;
    this.scanHintText = scanHintText;
    this.scanQrCode = scanQrCode;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsumerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent serves only to give the root its layout params; the root is added to it in the
    // next step, and only when asked.
    View root = inflater.inflate(R.layout.fragment_consumer, parent, false);
    // A true attachToParent with a null parent fails in addView, so callers that attach must pass
    // a container.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsumerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Any null result breaks out of this block to the throw, with id left at that view; reaching
    // the return means all five required views were found. Example: if only scan_qr_code is
    // missing, enter_hint_text, input_code and scan_hint_text pass, id ends as scan_qr_code, and
    // the message names it.
    missingId: {
      id = R.id.enter_hint_text;
      MaterialTextView enterHintText = ViewBindings.findChildViewById(rootView, id);
      if (enterHintText == null) {
        break missingId;
      }

      // The guideline is optional, so it is not checked.
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline_50);

      id = R.id.input_code;
      // A view with the input_code id that is not an AppCompatEditText fails here with
      // ClassCastException rather than being reported as missing.
      AppCompatEditText inputCode = ViewBindings.findChildViewById(rootView, id);
      if (inputCode == null) {
        break missingId;
      }

      id = R.id.scan_hint_text;
      MaterialTextView scanHintText = ViewBindings.findChildViewById(rootView, id);
      if (scanHintText == null) {
        break missingId;
      }

      id = R.id.scan_qr_code;
      MaterialButton scanQrCode = ViewBindings.findChildViewById(rootView, id);
      if (scanQrCode == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException when rootView is not a ConstraintLayout, such as a view from
      // another layout.
      return new FragmentConsumerBinding((ConstraintLayout) rootView, enterHintText, guideline,
          inputCode, scanHintText, scanQrCode, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
