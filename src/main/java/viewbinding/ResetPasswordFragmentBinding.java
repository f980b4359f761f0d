/*
 * Inflates or binds the password-reset screen: an email field with its TextInputLayout, a title, a
 * label and a reset button on a ConstraintLayout root. inflate hands the new root to bind. bind
 * checks five children in order, casts the root and builds the binding, or throws naming the first
 * absent id. A returned binding therefore always has every field set.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

public final class ResetPasswordFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextInputEditText inputEmail;

  @NonNull
  public final TextInputLayout inputEmailLayout;

  @NonNull
  public final MaterialTextView resetLabel;

  /**
   * Here reset_password is a MaterialButton, while the login binding reads an id of the same name
   * as UnderlinedTextButton. Each binding must be used only with its own layout, or the implicit
   * cast fails.
   */
  @NonNull
  public final MaterialButton resetPassword;

  @NonNull
  public final MaterialTextView resetTitle;

  private ResetPasswordFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText inputEmail, @NonNull TextInputLayout inputEmailLayout,
      @NonNull MaterialTextView resetLabel, @NonNull MaterialButton resetPassword,
      @NonNull MaterialTextView resetTitle) {
    this.rootView = rootView;
    this.inputEmail = inputEmail;
    this.inputEmailLayout = inputEmailLayout;
    this.resetLabel = resetLabel;
    this.resetPassword = resetPassword;
    this.resetTitle = resetTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResetPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, inflate returns the inflated root itself, which is the view bind
    // needs; parent, if any, only supplies LayoutParams. With attachToParent true, a non-null
    // parent is required for addView.
    View root = inflater.inflate(R.layout.fragment_reset_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResetPasswordFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // If input_email is present but input_email_layout is not, the break occurs at the second
      // lookup and the message ends in id/input_email_layout.
      id = R.id.input_email;
      TextInputEditText inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.input_email_layout;
      TextInputLayout inputEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputEmailLayout == null) {
        break missingId;
      }

      id = R.id.reset_label;
      MaterialTextView resetLabel = ViewBindings.findChildViewById(rootView, id);
      if (resetLabel == null) {
        break missingId;
      }

      id = R.id.reset_password;
      MaterialButton resetPassword = ViewBindings.findChildViewById(rootView, id);
      if (resetPassword == null) {
        break missingId;
      }

      id = R.id.reset_title;
      MaterialTextView resetTitle = ViewBindings.findChildViewById(rootView, id);
      if (resetTitle == null) {
        break missingId;
      }

      return new ResetPasswordFragmentBinding((ConstraintLayout) rootView, inputEmail,
          inputEmailLayout, resetLabel, resetPassword, resetTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
