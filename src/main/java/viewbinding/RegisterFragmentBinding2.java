/*
 * Binds an already inflated registration view tree and has no inflate method, so the caller
 * supplies the root. bind looks up nine required children in declaration order, stops at the first
 * one absent and throws a NullPointerException naming its resource. If all nine are present it
 * wraps them in an immutable binding. The root is kept as a plain View, so any container type is
 * accepted as long as the children exist below it.
 */
package viewbinding;

import android.view.View;

import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class RegisterFragmentBinding2 implements ViewBinding {
    /**
     * Typed as plain View rather than cast, so getRoot never forces a particular container class.
     */
    private final View root;

    public final TextInputEditText inputConfirmPassword;

    public final TextInputLayout inputConfirmPasswordLayout;

    public final TextInputEditText inputEmail;

    public final TextInputLayout inputEmailLayout;

    public final TextInputEditText inputPassword;

    public final TextInputLayout inputPasswordLayout;

    public final MaterialTextView newUserTitle;

    public final MaterialButton register;

    public final MaterialTextView registerInfoLabel;

    private RegisterFragmentBinding2(View root,
            TextInputEditText inputConfirmPassword,
            TextInputLayout inputConfirmPasswordLayout,
            TextInputEditText inputEmail,
            TextInputLayout inputEmailLayout,
            TextInputEditText inputPassword,
            TextInputLayout inputPasswordLayout,
            MaterialTextView newUserTitle,
            MaterialButton register,
            MaterialTextView registerInfoLabel) {
        this.root = root;
        this.inputConfirmPassword = inputConfirmPassword;
        this.inputConfirmPasswordLayout = inputConfirmPasswordLayout;
        this.inputEmail = inputEmail;
        this.inputEmailLayout = inputEmailLayout;
        this.inputPassword = inputPassword;
        this.inputPasswordLayout = inputPasswordLayout;
        this.newUserTitle = newUserTitle;
        this.register = register;
        this.registerInfoLabel = registerInfoLabel;
    }

    @Override
    public View getRoot() {
        return root;
    }

    /**
     * Children are searched below rootView by ViewBindings.findChildViewById, which returns null
     * when rootView is not a ViewGroup. In that case the first lookup fails and the exception
     * names input_confirm_password.
     */
    public static RegisterFragmentBinding2 bind(View rootView) {
        // Tracks the id being looked up so the failure path can report it; it is reassigned before
        // each lookup.
        int id;
        missingId: {
            // Order matters only for reporting. If both input_email and register are absent,
            // input_email is checked earlier and is the one named in the exception.
            id = R.id.input_confirm_password;
            TextInputEditText inputConfirmPassword = ViewBindings.findChildViewById(rootView, id);
            if (inputConfirmPassword == null) {
                break missingId;
            }

            id = R.id.input_confirm_password_layout;
            TextInputLayout inputConfirmPasswordLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputConfirmPasswordLayout == null) {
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

            id = R.id.new_user_title;
            MaterialTextView newUserTitle = ViewBindings.findChildViewById(rootView, id);
            if (newUserTitle == null) {
                break missingId;
            }

            id = R.id.register;
            MaterialButton register = ViewBindings.findChildViewById(rootView, id);
            if (register == null) {
                break missingId;
            }

            id = R.id.register_info_label;
            MaterialTextView registerInfoLabel = ViewBindings.findChildViewById(rootView, id);
            if (registerInfoLabel == null) {
                break missingId;
            }

            // Reached only when all nine lookups returned non-null views, so every public field of
            // the binding is non-null.
            return new RegisterFragmentBinding2(rootView, inputConfirmPassword, inputConfirmPasswordLayout, inputEmail, inputEmailLayout, inputPassword, inputPasswordLayout, newUserTitle, register, registerInfoLabel);
        }
        // getResourceName turns the numeric id into its package:type/entry name. For example, a
        // missing button gives a name ending in id/register, which the message appends after the
        // fixed prefix.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
