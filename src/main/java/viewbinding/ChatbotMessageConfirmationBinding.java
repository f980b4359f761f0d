/*
 * Binds a chatbot confirmation item with an icon, a card holding the message text, yes and no
 * buttons, and a ConstraintLayout Group. bind resolves all six children by ID in a fixed order and
 * throws with the resource name of the first one missing. inflate inflates the item layout,
 * optionally attaches it to a parent, and then hands the root to bind. getRoot returns the
 * ConstraintLayout root.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import androidx.viewbinding.ViewBinding;

public final class ChatbotMessageConfirmationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView chatbotIcon;

  /**
   * A ConstraintLayout Group applies visibility changes to every view the layout lists in it, so
   * setting its visibility here changes them all together.
   */
  @NonNull
  public final Group buttonsGroup;

  /**
   * Bound from R.id.message and typed CardView. The text inside it is bound separately under
   * message_content, because the lookup searches the whole tree below rootView.
   */
  @NonNull
  public final CardView messageCard;

  @NonNull
  public final MaterialTextView messageContent;

  @NonNull
  public final MaterialButton noButton;

  @NonNull
  public final MaterialButton yesButton;

  private ChatbotMessageConfirmationBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView chatbotIcon, @NonNull Group buttonsGroup,
      @NonNull CardView messageCard, @NonNull MaterialTextView messageContent,
      @NonNull MaterialButton noButton, @NonNull MaterialButton yesButton) {
    this.rootView = rootView;
    this.chatbotIcon = chatbotIcon;
    this.buttonsGroup = buttonsGroup;
    this.messageCard = messageCard;
    this.messageContent = messageContent;
    this.noButton = noButton;
    this.yesButton = yesButton;
  }

  @NonNull
  public static ChatbotMessageConfirmationBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    // If several IDs are missing, the first in this order wins. For example, missing both
    // chatbot_icon and yes_btn reports chatbot_icon.
    missingId: {
      id = R.id.chatbot_icon;
      AppCompatImageView chatbotIcon = ViewBindings.findChildViewById(rootView, id);
      if (chatbotIcon == null) {
        break missingId;
      }

      id = R.id.group_buttons;
      Group buttonsGroup = ViewBindings.findChildViewById(rootView, id);
      if (buttonsGroup == null) {
        break missingId;
      }

      id = R.id.message;
      CardView messageCard = ViewBindings.findChildViewById(rootView, id);
      if (messageCard == null) {
        break missingId;
      }

      id = R.id.message_content;
      MaterialTextView messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      // The field names differ from their IDs, no_btn and yes_btn. Both must be MaterialButtons or
      // the assignments fail with ClassCastException.
      id = R.id.no_btn;
      MaterialButton noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      id = R.id.yes_btn;
      MaterialButton yesButton = ViewBindings.findChildViewById(rootView, id);
      if (yesButton == null) {
        break missingId;
      }

      // Reached only when all six lookups returned non-null views. The root cast throws
      // ClassCastException if the root is not a ConstraintLayout.
      return new ChatbotMessageConfirmationBinding((ConstraintLayout) rootView, chatbotIcon,
          buttonsGroup, messageCard, messageContent, noButton, yesButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChatbotMessageConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the item root while still using the parent for
    // layout params.
    View root = inflater.inflate(R.layout.item_chatbot_message_confirmation, parent, false);
    // A true flag needs a non-null parent, or addView throws NullPointerException.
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
