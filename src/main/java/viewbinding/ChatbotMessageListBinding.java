/*
 * Binds a chatbot item made of an icon and a linear container of messages under a ConstraintLayout
 * root. bind checks both children by ID and throws naming the first missing one, and inflate
 * inflates the item and then delegates to bind.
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
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;
import androidx.viewbinding.ViewBinding;

public final class ChatbotMessageListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView chatbotIcon;

  /**
   * Typed LinearLayout for this layout, though ChatbotFragmentBinding reads the same R.id.messages
   * as a RecyclerView in its own layout.
   */
  @NonNull
  public final LinearLayout messagesLayout;

  private ChatbotMessageListBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView chatbotIcon, @NonNull LinearLayout messagesLayout) {
    this.rootView = rootView;
    this.chatbotIcon = chatbotIcon;
    this.messagesLayout = messagesLayout;
  }

  @NonNull
  public static ChatbotMessageListBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    missingId: {
      // chatbot_icon is checked first, so when both children are missing, the error names
      // chatbot_icon.
      id = R.id.chatbot_icon;
      AppCompatImageView chatbotIcon = ViewBindings.findChildViewById(rootView, id);
      if (chatbotIcon == null) {
        break missingId;
      }

      id = R.id.messages;
      LinearLayout messagesLayout = ViewBindings.findChildViewById(rootView, id);
      if (messagesLayout == null) {
        break missingId;
      }

      // The root cast to ConstraintLayout runs only after both lookups succeed, and it throws
      // ClassCastException for any other root class.
      return new ChatbotMessageListBinding((ConstraintLayout) rootView, chatbotIcon,
          messagesLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChatbotMessageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false yields layout params from the parent, while
    // inflate still returns the item's own root.
    View root = inflater.inflate(R.layout.item_chatbot_message_list, parent, false);
    // When true, parent must be non-null, or addView throws NullPointerException.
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
