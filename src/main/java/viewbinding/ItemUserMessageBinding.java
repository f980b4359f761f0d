/*
 * Binds the item_user_message layout: a ConstraintLayout root holding a CardView, an issue icon
 * and a message text. inflate builds the tree detached, attaches it to parent only when asked, and
 * then calls bind. bind requires all three children and otherwise throws, naming the first missing
 * id.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class ItemUserMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final AppCompatImageView iconIssue;

  @NonNull
  public final MaterialTextView messageContent;

  /**
   * The constructor is private and bind is its only caller, so every instance comes from a tree
   * that passed all three checks.
   */
  private ItemUserMessageBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull AppCompatImageView iconIssue, @NonNull MaterialTextView messageContent) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.iconIssue = iconIssue;
    this.messageContent = messageContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUserMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false, parent may be null. With true, parent.addView runs, so parent
    // must be non-null.
    View root = inflater.inflate(R.layout.item_user_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUserMessageBinding bind(@NonNull View rootView) {
    // Each break reports the id of the required view that was not found.
    int id;
    missingId: {
      // card_view is checked before icon_issue and message_content, so it is named first when
      // several are missing.
      id = R.id.card_view;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.icon_issue;
      AppCompatImageView iconIssue = ViewBindings.findChildViewById(rootView, id);
      if (iconIssue == null) {
        break missingId;
      }

      id = R.id.message_content;
      MaterialTextView messageContent = ViewBindings.findChildViewById(rootView, id);
      if (messageContent == null) {
        break missingId;
      }

      // The ConstraintLayout cast on the root happens only here, after all the children are found.
      return new ItemUserMessageBinding((ConstraintLayout) rootView, cardView, iconIssue,
          messageContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
