/*
 * Binds the login screen's widgets to typed fields in one pass: three text labels, the email and
 * password fields with their layouts, the login button and the reset-password link. Only bind is
 * offered, so the view tree must already be inflated by its owner. bind checks nine children in a
 * fixed order, and the first one missing aborts the whole binding with an exception, so no partly
 * filled instance is ever returned. The root is kept as a plain View with no cast, and every field
 * is final and set once in the constructor.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.UnderlinedTextButton;

public final class LoginFragmentBinding implements ViewBinding {
  /**
   * Kept without a cast, so any root type works; getRoot returns this same instance.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView forgottenPasswordLabel;

  @NonNull
  public final TextInputEditText inputEmail;

  @NonNull
  public final TextInputLayout inputEmailLayout;

  @NonNull
  public final TextInputEditText inputPassword;

  @NonNull
  public final TextInputLayout inputPasswordLayout;

  @NonNull
  public final MaterialButton login;

  @NonNull
  public final MaterialTextView loginInfoLabel;

  /**
   * Typed here as the app's UnderlinedTextButton, while the reset-password binding reads an id of
   * the same name as a MaterialButton. Each binding casts to the type its own layout declares.
   */
  @NonNull
  public final UnderlinedTextButton resetPassword;

  @NonNull
  public final MaterialTextView welcomeBackTitle;

  private LoginFragmentBinding(@NonNull View rootView,
      @NonNull MaterialTextView forgottenPasswordLabel, @NonNull TextInputEditText inputEmail,
      @NonNull TextInputLayout inputEmailLayout, @NonNull TextInputEditText inputPassword,
      @NonNull TextInputLayout inputPasswordLayout, @NonNull MaterialButton login,
      @NonNull MaterialTextView loginInfoLabel, @NonNull UnderlinedTextButton resetPassword,
      @NonNull MaterialTextView welcomeBackTitle) {
    this.rootView = rootView;
    this.forgottenPasswordLabel = forgottenPasswordLabel;
    this.inputEmail = inputEmail;
    this.inputEmailLayout = inputEmailLayout;
    this.inputPassword = inputPassword;
    this.inputPasswordLayout = inputPasswordLayout;
    this.login = login;
    this.loginInfoLabel = loginInfoLabel;
    this.resetPassword = resetPassword;
    this.welcomeBackTitle = welcomeBackTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // The order of the checks decides which id is reported. If both input_email and login are
    // absent, the break happens at input_email and the message names it, not login.
    missingId: {
      id = R.id.forgotten_password_label;
      MaterialTextView forgottenPasswordLabel = ViewBindings.findChildViewById(rootView, id);
      if (forgottenPasswordLabel == null) {
        break missingId;
      }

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

      id = R.id.input_password;
      TextInputEditText inputPassword = ViewBindings.findChildViewById(rootView, id);
      if (inputPassword == null) {
        break missingId;
      }

      id = R.id.input_password_layout;
      TextInputLayout inputPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputPasswordLayout == null) {
        break missingId;
      }

      id = R.id.login;
      MaterialButton login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.login_info_label;
      MaterialTextView loginInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (loginInfoLabel == null) {
        break missingId;
      }

      id = R.id.reset_password;
      UnderlinedTextButton resetPassword = ViewBindings.findChildViewById(rootView, id);
      if (resetPassword == null) {
        break missingId;
      }

      id = R.id.welcome_back_title;
      MaterialTextView welcomeBackTitle = ViewBindings.findChildViewById(rootView, id);
      if (welcomeBackTitle == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned non-null views, so the constructor receives
      // no nulls.
      return new LoginFragmentBinding(rootView, forgottenPasswordLabel, inputEmail, inputEmailLayout,
          inputPassword, inputPasswordLayout, login, loginInfoLabel, resetPassword,
          welcomeBackTitle);
    }
    // The value left in id is the one that failed. getResourceName turns it into
    // package:type/entry text for the message, and the unchecked NullPointerException propagates
    // to whoever called bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
