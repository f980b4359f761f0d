/*
 * Binds one item_subject row, a root ConstraintLayout with four image views, a text view and a
 * divider, so row code can reach each child through a field. inflate creates the row and passes it
 * to bind, which finds each child by id. bind builds the binding only when all six children exist,
 * and otherwise throws with the missing view's resource name.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the views in {@code layout/item_subject.xml}.
 */
public final class ItemSubjectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView delete;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView edit;

  @NonNull
  public final AppCompatImageView subjectIcon;

  @NonNull
  public final MaterialTextView subjectName;

  @NonNull
  public final AppCompatImageView subjectStatus;

  /**
   * Private; bind calls it once every child reference is known to be non-null.
   */
  private ItemSubjectBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView delete,
      @NonNull View divider, @NonNull AppCompatImageView edit,
      @NonNull AppCompatImageView subjectIcon, @NonNull MaterialTextView subjectName,
      @NonNull AppCompatImageView subjectStatus) {
    this.rootView = rootView;
    this.delete = delete;
    this.divider = divider;
    this.edit = edit;
    this.subjectIcon = subjectIcon;
    this.subjectName = subjectName;
    this.subjectStatus = subjectStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * This class offers only the three-argument overload, so callers must always say whether to
   * attach the row to its parent.
   */
  @NonNull
  public static ItemSubjectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so that root is the row view itself. It is added to the
    // parent by hand only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_subject, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSubjectBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the error.
    int id;
    // Labeled block used as an early exit: a null lookup breaks out with id still naming that
    // view. Lookups run in field order (delete, divider, edit, icon, name, status), so the first
    // absent one is reported and the rest are skipped.
    missingId: {
      id = R.id.delete;
      AppCompatImageView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.divider;
      // Typed as plain View, matching the field, so the divider needs no specific widget class.
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.edit;
      AppCompatImageView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.subject_icon;
      AppCompatImageView subjectIcon = ViewBindings.findChildViewById(rootView, id);
      if (subjectIcon == null) {
        break missingId;
      }

      id = R.id.subject_name;
      MaterialTextView subjectName = ViewBindings.findChildViewById(rootView, id);
      if (subjectName == null) {
        break missingId;
      }

      id = R.id.subject_status;
      AppCompatImageView subjectStatus = ViewBindings.findChildViewById(rootView, id);
      if (subjectStatus == null) {
        break missingId;
      }

      // Reached only when all six children were found. The cast requires the row's root to be a
      // ConstraintLayout.
      return new ItemSubjectBinding((ConstraintLayout) rootView, delete, divider, edit, subjectIcon,
          subjectName, subjectStatus);
    }
    // Resolves the stored id to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
