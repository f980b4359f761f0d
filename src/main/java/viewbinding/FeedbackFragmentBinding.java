/*
 * Binds the fragment_feedback layout into one object: a root ConstraintLayout and nine children,
 * including labels, a category spinner, email and feedback inputs, a divider and a send button.
 * Both inflate overloads lead to bind, which resolves the children in a fixed order and either
 * returns a fully populated binding or throws for the first id it cannot find. Callers then use
 * the public fields and getRoot without doing their own lookups.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the views in {@code layout/fragment_feedback.xml}.
 */
public final class FeedbackFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final MaterialTextView emailLabel;

  @NonNull
  public final AppCompatSpinner feedbackCategoriesSpinner;

  @NonNull
  public final MaterialTextView feedbackTypeLabel;

  /**
   * inputEmail and inputEmailLayout are bound as two separate fields, each looked up by its own
   * id.
   */
  @NonNull
  public final TextInputEditText inputEmail;

  @NonNull
  public final TextInputLayout inputEmailLayout;

  @NonNull
  public final AppCompatEditText inputFeedback;

  @NonNull
  public final MaterialTextView issueLabel;

  @NonNull
  public final MaterialButton sendFeedback;

  /**
   * Private; instances come only from bind, which passes references it has already found to be
   * non-null.
   */
  private FeedbackFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull MaterialTextView emailLabel, @NonNull AppCompatSpinner feedbackCategoriesSpinner,
      @NonNull MaterialTextView feedbackTypeLabel, @NonNull TextInputEditText inputEmail,
      @NonNull TextInputLayout inputEmailLayout, @NonNull AppCompatEditText inputFeedback,
      @NonNull MaterialTextView issueLabel, @NonNull MaterialButton sendFeedback) {
    this.rootView = rootView;
    this.divider = divider;
    this.emailLabel = emailLabel;
    this.feedbackCategoriesSpinner = feedbackCategoriesSpinner;
    this.feedbackTypeLabel = feedbackTypeLabel;
    this.inputEmail = inputEmail;
    this.inputEmailLayout = inputEmailLayout;
    this.inputFeedback = inputFeedback;
    this.issueLabel = issueLabel;
    this.sendFeedback = sendFeedback;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: null parent and no attaching, so the returned root has no parent until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is handled separately below because LayoutInflater would return the parent rather
    // than the inflated view if asked to attach. Passing parent still lets the root's layout
    // params be built from it.
    View root = inflater.inflate(R.layout.fragment_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the error.
    int id;
    // Every lookup first stores its id and then breaks out of this block on null, so the throw
    // after the block always reports the view that failed. Lookups follow field order, so if both
    // email_label and send_feedback were absent, only email_label would be named.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.email_label;
      MaterialTextView emailLabel = ViewBindings.findChildViewById(rootView, id);
      if (emailLabel == null) {
        break missingId;
      }

      id = R.id.feedback_categories_spinner;
      // findChildViewById returns the view already typed for this variable, so no explicit cast is
      // written for the spinner or the other children.
      AppCompatSpinner feedbackCategoriesSpinner = ViewBindings.findChildViewById(rootView, id);
      if (feedbackCategoriesSpinner == null) {
        break missingId;
      }

      id = R.id.feedback_type_label;
      MaterialTextView feedbackTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (feedbackTypeLabel == null) {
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

      id = R.id.input_feedback;
      AppCompatEditText inputFeedback = ViewBindings.findChildViewById(rootView, id);
      if (inputFeedback == null) {
        break missingId;
      }

      id = R.id.issue_label;
      MaterialTextView issueLabel = ViewBindings.findChildViewById(rootView, id);
      if (issueLabel == null) {
        break missingId;
      }

      id = R.id.send_feedback;
      MaterialButton sendFeedback = ViewBindings.findChildViewById(rootView, id);
      if (sendFeedback == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed. The root cast requires the inflated root to be
      // a ConstraintLayout.
      return new FeedbackFragmentBinding((ConstraintLayout) rootView, divider, emailLabel,
          feedbackCategoriesSpinner, feedbackTypeLabel, inputEmail, inputEmailLayout,
          inputFeedback, issueLabel, sendFeedback);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so a caller never receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
