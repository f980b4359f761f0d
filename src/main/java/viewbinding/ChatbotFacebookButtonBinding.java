/*
 * Binds a small item layout holding a start guideline and a join-group button. bind checks both
 * exist before building the binding, and inflate inflates the layout and then delegates to bind.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import cz.talsator.annie3.R;
import androidx.viewbinding.ViewBinding;

public final class ChatbotFacebookButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final MaterialButton joinGroupButton;

  private ChatbotFacebookButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline startGuideline, @NonNull MaterialButton joinGroupButton) {
    this.rootView = rootView;
    this.startGuideline = startGuideline;
    this.joinGroupButton = joinGroupButton;
  }

  @NonNull
  public static ChatbotFacebookButtonBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    missingId: {
      // The guideline's ID is guideline_start, the same ID that ChatbotIssueButtonBinding resolves
      // within its own layout. IDs only need to be unique inside one layout.
      id = R.id.guideline_start;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.join_group;
      MaterialButton joinGroupButton = ViewBindings.findChildViewById(rootView, id);
      if (joinGroupButton == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise this cast throws ClassCastException after
      // both children were found.
      return new ChatbotFacebookButtonBinding((ConstraintLayout) rootView, startGuideline,
          joinGroupButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChatbotFacebookButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the three-argument inflate exists here, so callers always choose the parent and the
    // attach flag themselves.
    View root = inflater.inflate(R.layout.item_chatbot_facebook_button, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException.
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
