/*
 * Binds an item layout with a start guideline and an issue button. bind checks both by ID and
 * throws naming the first missing one, and inflate inflates the layout, optionally attaches it,
 * and then binds it.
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

public final class ChatbotIssueButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final MaterialButton issueButton;

  private ChatbotIssueButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline startGuideline, @NonNull MaterialButton issueButton) {
    this.rootView = rootView;
    this.startGuideline = startGuideline;
    this.issueButton = issueButton;
  }

  @NonNull
  public static ChatbotIssueButtonBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    missingId: {
      // Uses the same guideline_start ID as ChatbotFacebookButtonBinding. The lookup only searches
      // below this root, so the two layouts do not interfere.
      id = R.id.guideline_start;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      // The view at issue_button must be a MaterialButton; a view of another class fails with
      // ClassCastException on this assignment.
      id = R.id.issue_button;
      MaterialButton issueButton = ViewBindings.findChildViewById(rootView, id);
      if (issueButton == null) {
        break missingId;
      }

      // The root cast runs only after both lookups succeed, so a missing child is reported before
      // a wrong root class.
      return new ChatbotIssueButtonBinding((ConstraintLayout) rootView, startGuideline, issueButton
          );
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ChatbotIssueButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false keeps the parent's layout params while making
    // inflate return the item's own root.
    View root = inflater.inflate(R.layout.item_chatbot_issue_button, parent, false);
    // With attachToParent true, a null parent makes addView throw NullPointerException.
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
