/*
 * Binds the nine required children of the change-password layout to public final fields: two text
 * views, the submit button, three text input layouts and three edit fields. bind checks the IDs in
 * a fixed order and reports the first missing one by resource name through a NullPointerException.
 * inflate inflates the layout, optionally adds the root to a parent, and then delegates to bind.
 * getRoot returns the ConstraintLayout root that bind cast and stored.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import androidx.viewbinding.ViewBinding;

public final class ChangePasswordFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView changeLabel;

  @NonNull
  public final MaterialButton changePasswordButton;

  @NonNull
  public final MaterialTextView changeTitle;

  @NonNull
  public final TextInputEditText confirmNewPasswordInput;

  @NonNull
  public final TextInputLayout confirmNewPasswordLayout;

  @NonNull
  public final TextInputLayout newPasswordLayout;

  @NonNull
  public final TextInputEditText oldPasswordInput;

  @NonNull
  public final TextInputLayout oldPasswordLayout;

  @NonNull
  public final TextInputEditText passwordInput;

  /**
   * The constructor is private, so instances come only from bind, which has already checked every
   * argument for null.
   */
  private ChangePasswordFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView changeLabel, @NonNull MaterialButton changePasswordButton,
      @NonNull MaterialTextView changeTitle, @NonNull TextInputEditText confirmNewPasswordInput,
      @NonNull TextInputLayout confirmNewPasswordLayout,
      @NonNull TextInputLayout newPasswordLayout, @NonNull TextInputEditText oldPasswordInput,
      @NonNull TextInputLayout oldPasswordLayout, @NonNull TextInputEditText passwordInput) {
    this.rootView = rootView;
    this.changeLabel = changeLabel;
    this.changePasswordButton = changePasswordButton;
    this.changeTitle = changeTitle;
    this.confirmNewPasswordInput = confirmNewPasswordInput;
    this.confirmNewPasswordLayout = confirmNewPasswordLayout;
    this.newPasswordLayout = newPasswordLayout;
    this.oldPasswordInput = oldPasswordInput;
    this.oldPasswordLayout = oldPasswordLayout;
    this.passwordInput = passwordInput;
  }

  @NonNull
  public static ChangePasswordFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    // Lookups run in the order below. If several views are missing, only the first one in this
    // order is reported. For example, a layout lacking both change_title and input_password fails
    // naming change_title.
    missingId: {
      id = R.id.change_label;
      MaterialTextView changeLabel = ViewBindings.findChildViewById(rootView, id);
      if (changeLabel == null) {
        break missingId;
      }

      id = R.id.change_password;
      // The field name differs from its ID, change_password. The layout must declare a
      // MaterialButton under that ID, or the assignment to this type fails with
      // ClassCastException.
      MaterialButton changePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (changePasswordButton == null) {
        break missingId;
      }

      id = R.id.change_title;
      MaterialTextView changeTitle = ViewBindings.findChildViewById(rootView, id);
      if (changeTitle == null) {
        break missingId;
      }

      id = R.id.input_confirm_new_password;
      TextInputEditText confirmNewPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmNewPasswordInput == null) {
        break missingId;
      }

      id = R.id.input_confirm_new_password_layout;
      TextInputLayout confirmNewPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmNewPasswordLayout == null) {
        break missingId;
      }

      id = R.id.input_new_password_layout;
      TextInputLayout newPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPasswordLayout == null) {
        break missingId;
      }

      id = R.id.input_old_password;
      TextInputEditText oldPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordInput == null) {
        break missingId;
      }

      id = R.id.input_old_password_layout;
      TextInputLayout oldPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordLayout == null) {
        break missingId;
      }

      id = R.id.input_password;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout happens only after all nine lookups succeed, and it
      // fails with ClassCastException if the layout's root is another class.
      return new ChangePasswordFragmentBinding((ConstraintLayout) rootView, changeLabel,
          changePasswordButton, changeTitle, confirmNewPasswordInput, confirmNewPasswordLayout,
          newPasswordLayout, oldPasswordInput, oldPasswordLayout, passwordInput);
    }
    // getResourceName turns the numeric ID back into its full package:type/entry name for the
    // message. If the ID is unknown to these resources, it throws Resources.NotFoundException
    // instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChangePasswordFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root itself, which bind
    // needs. The parent still provides layout params for it.
    View root = inflater.inflate(R.layout.fragment_change_password, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same ConstraintLayout that bind received, typed to the layout's root class.
    return rootView;
  }
}
