/*
 * Binds a message layout whose only required child is the message text view, exposing it with the
 * ConstraintLayout root. Both inflate overloads end in bind, and the one-argument form uses no
 * parent.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import androidx.viewbinding.ViewBinding;

public final class ChatbotMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView messageContent;

  private ChatbotMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView messageContent) {
    this.rootView = rootView;
    this.messageContent = messageContent;
  }

  @NonNull
  public static ChatbotMessageBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    // With a single lookup, a failure can only report message_content. The block form still
    // matches the other bindings.
    missingId: {
      id = R.id.message_content;
      MaterialTextView messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout throws ClassCastException if the layout's root is
      // another class.
      return new ChatbotMessageBinding((ConstraintLayout) rootView, messageContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChatbotMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no LayoutParams from its layout_* attributes and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatbotMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the message root, which bind then casts.
    View root = inflater.inflate(R.layout.view_chatbot_message, parent, false);
    // Requires a non-null parent when true, or addView throws NullPointerException.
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
