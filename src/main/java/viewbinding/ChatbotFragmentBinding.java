/*
 * Binds the chatbot screen's eight required children: a background behind the inputs, the email
 * and message edit fields with their input layouts, a support label, a message list and a send
 * button. bind resolves them by ID in a fixed order and throws with the first missing ID's
 * resource name. Two inflate overloads exist. The one-argument form forwards a null parent and
 * false, so the resulting root is not attached anywhere.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import androidx.viewbinding.ViewBinding;

public final class ChatbotFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so any view class declared at bg_inputs satisfies the lookup without a
   * cast failure.
   */
  @NonNull
  public final View inputsBackground;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputLayout messageLayout;

  @NonNull
  public final TextInputEditText messageInput;

  @NonNull
  public final MaterialTextView supportLabel;

  /**
   * A RecyclerView here, while ChatbotMessageListBinding reads the same R.id.messages as a
   * LinearLayout. Each binding's type holds only for its own layout.
   */
  @NonNull
  public final RecyclerView messagesList;

  @NonNull
  public final AppCompatImageButton sendButton;

  private ChatbotFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View inputsBackground, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull TextInputLayout messageLayout,
      @NonNull TextInputEditText messageInput, @NonNull MaterialTextView supportLabel,
      @NonNull RecyclerView messagesList, @NonNull AppCompatImageButton sendButton) {
    this.rootView = rootView;
    this.inputsBackground = inputsBackground;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.messageLayout = messageLayout;
    this.messageInput = messageInput;
    this.supportLabel = supportLabel;
    this.messagesList = messagesList;
    this.sendButton = sendButton;
  }

  @NonNull
  public static ChatbotFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    // id is reassigned before each lookup, so when a lookup returns null, id still names that view
    // for the error message after the block.
    missingId: {
      id = R.id.bg_inputs;
      View inputsBackground = ViewBindings.findChildViewById(rootView, id);
      if (inputsBackground == null) {
        break missingId;
      }

      id = R.id.input_email;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.input_layout_email;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.input_layout_message;
      TextInputLayout messageLayout = ViewBindings.findChildViewById(rootView, id);
      if (messageLayout == null) {
        break missingId;
      }

      id = R.id.input_message;
      TextInputEditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.label_support;
      MaterialTextView supportLabel = ViewBindings.findChildViewById(rootView, id);
      if (supportLabel == null) {
        break missingId;
      }

      id = R.id.messages;
      RecyclerView messagesList = ViewBindings.findChildViewById(rootView, id);
      if (messagesList == null) {
        break missingId;
      }

      id = R.id.send;
      AppCompatImageButton sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout happens only once all eight children are found, and it
      // throws ClassCastException if the layout root is another class.
      return new ChatbotFragmentBinding((ConstraintLayout) rootView, inputsBackground, emailInput,
          emailLayout, messageLayout, messageInput, supportLabel, messagesList, sendButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChatbotFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, inflate has no container to build layout params from, so the root's
    // layout_* attributes yield no LayoutParams until some container adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatbotFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout root. Attaching, if
    // requested, is done by addView below.
    View root = inflater.inflate(R.layout.fragment_chatbot, parent, false);
    // Requires a non-null parent when true; otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
