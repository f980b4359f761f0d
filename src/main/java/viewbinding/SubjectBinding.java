/*
 * Binds the subject editor: an avatar pager with its page indicator, a name label and input, a
 * save button, and optionally three guidelines and a text input layout. The inflate method builds
 * the layout and passes its root to bind. bind requires five views and throws for the first
 * missing one, but accepts null for the other four, so callers must null-check those fields.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import me.relex.circleindicator.CircleIndicator3;

import androidx.viewbinding.ViewBinding;

public final class SubjectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewPager2 avatarsPager;

  /**
   * Nullable because bind stores whatever the lookup returns without checking it, so test it
   * before use.
   */
  @Nullable
  public final Guideline guidelineEnd;

  @Nullable
  public final Guideline guideline50;

  @NonNull
  public final CircleIndicator3 indicator;

  /**
   * May be null even when inputSubjectName is present, because only the edit text is required.
   */
  @Nullable
  public final TextInputLayout inputLayoutSubjectName;

  @NonNull
  public final TextInputEditText inputSubjectName;

  @NonNull
  public final MaterialTextView labelSubjectName;

  @NonNull
  public final MaterialButton save;

  @Nullable
  public final Guideline guidelineStart;

  private SubjectBinding(@NonNull ConstraintLayout rootView, @NonNull ViewPager2 avatarsPager,
      @Nullable Guideline guidelineEnd, @Nullable Guideline guideline50,
      @NonNull CircleIndicator3 indicator, @Nullable TextInputLayout inputLayoutSubjectName,
      @NonNull TextInputEditText inputSubjectName, @NonNull MaterialTextView labelSubjectName,
      @NonNull MaterialButton save, @Nullable Guideline guidelineStart) {
    this.rootView = rootView;
    this.avatarsPager = avatarsPager;
    this.guidelineEnd = guidelineEnd;
    this.guideline50 = guideline50;
    this.indicator = indicator;
    this.inputLayoutSubjectName = inputLayoutSubjectName;
    this.inputSubjectName = inputSubjectName;
    this.labelSubjectName = labelSubjectName;
    this.save = save;
    this.guidelineStart = guidelineStart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached so bind receives the ConstraintLayout root; the parent only gives layout
    // params.
    View root = inflater.inflate(R.layout.fragment_subject, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubjectBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id;
    // the guidelines and the input layout are optional and may be null.
    int id;
    // Only the checked lookups below assign id. The optional ones pass their id inline, so a
    // missing optional view never reaches the throw.
    missingId: {
      // The field is avatarsPager, but the view is found by R.id.avatars.
      id = R.id.avatars;
      ViewPager2 avatarsPager = ViewBindings.findChildViewById(rootView, id);
      if (avatarsPager == null) {
        break missingId;
      }

      // No null check here: a missing end guideline leaves guidelineEnd null instead of failing
      // the bind.
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, R.id.end);

      Guideline guideline50 = ViewBindings.findChildViewById(rootView, R.id.guideline_50);

      id = R.id.indicator;
      CircleIndicator3 indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      TextInputLayout inputLayoutSubjectName = ViewBindings.findChildViewById(rootView,
          R.id.input_layout_subject_name);

      // If this edit text is absent, the message names input_subject_name whether or not the
      // optional layout around it was found.
      id = R.id.input_subject_name;
      TextInputEditText inputSubjectName = ViewBindings.findChildViewById(rootView, id);
      if (inputSubjectName == null) {
        break missingId;
      }

      id = R.id.label_subject_name;
      MaterialTextView labelSubjectName = ViewBindings.findChildViewById(rootView, id);
      if (labelSubjectName == null) {
        break missingId;
      }

      id = R.id.save;
      MaterialButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      // Optional like the other guidelines. It is looked up last but never affects which error is
      // reported.
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, R.id.start);

      // Passes the four optional references through as found, possibly null. The cast needs a
      // ConstraintLayout root.
      return new SubjectBinding((ConstraintLayout) rootView, avatarsPager, guidelineEnd,
          guideline50, indicator, inputLayoutSubjectName, inputSubjectName, labelSubjectName, save,
          guidelineStart);
    }
    // id can only hold a required view's id here, because the optional lookups never assign it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
