/*
 * Binds one question row from the item_faq_question layout: the question and answer texts, a caret
 * icon, a divider and a Group, gathered under a ConstraintLayout root. inflate builds the row and
 * passes its root to bind. bind looks up the five children and either returns the binding or
 * throws a NullPointerException naming the first missing id.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

public final class ItemFaqQuestionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView answer;

  @NonNull
  public final AppCompatImageView caret;

  @NonNull
  public final View divider;

  /**
   * A ConstraintLayout Group sets the visibility of every view it references at once, so one
   * change here can show or hide several views in the row.
   */
  @NonNull
  public final Group groupAnswer;

  @NonNull
  public final MaterialTextView question;

  private ItemFaqQuestionBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView answer, @NonNull AppCompatImageView caret, @NonNull View divider,
      @NonNull Group groupAnswer, @NonNull MaterialTextView question) {
    this.rootView = rootView;
    this.answer = answer;
    this.caret = caret;
    this.divider = divider;
    this.groupAnswer = groupAnswer;
    this.question = question;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFaqQuestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout params to the row here; attaching, when asked, happens below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_faq_question, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFaqQuestionBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The first null lookup breaks out with id at that view, and all five must be found to reach
    // the return. If caret and question are both absent, the message names caret.
    missingId: {
      id = R.id.answer;
      MaterialTextView answer = ViewBindings.findChildViewById(rootView, id);
      if (answer == null) {
        break missingId;
      }

      id = R.id.caret;
      AppCompatImageView caret = ViewBindings.findChildViewById(rootView, id);
      if (caret == null) {
        break missingId;
      }

      id = R.id.divider;
      // A plain View type, so any view class with the divider id passes the lookup.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.group_answer;
      Group groupAnswer = ViewBindings.findChildViewById(rootView, id);
      if (groupAnswer == null) {
        break missingId;
      }

      id = R.id.question;
      MaterialTextView question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a ConstraintLayout.
      return new ItemFaqQuestionBinding((ConstraintLayout) rootView, answer, caret, divider,
          groupAnswer, question);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
