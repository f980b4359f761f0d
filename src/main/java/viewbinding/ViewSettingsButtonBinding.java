/*
 * Binds one settings row. bind finds icon, title, new_indicator and divider under the root and
 * throws, naming the first one missing. inflate builds the row from its layout before binding.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

/**
 * Binding for R.layout.view_settings_button; the root itself is the container.
 */
public final class ViewSettingsButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final MaterialTextView title;

  @NonNull
  public final AppCompatImageView newIndicator;

  @NonNull
  public final View divider;

  private ViewSettingsButtonBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView icon,
      @NonNull MaterialTextView title, @NonNull AppCompatImageView newIndicator, @NonNull View divider) {
    this.rootView = rootView;
    // container is the same object as rootView, not a separate child, so changes made through
    // either affect the same view.
    this.container = rootView;
    this.icon = icon;
    this.title = title;
    this.newIndicator = newIndicator;
    this.divider = divider;
  }

  @NonNull
  public static ViewSettingsButtonBinding bind(@NonNull View rootView) {
    // id is updated before each lookup, so when a lookup breaks out it still names the view that
    // was not found.
    int id;
    missingId: {
      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }
      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.new_indicator;
      AppCompatImageView newIndicator = ViewBindings.findChildViewById(rootView, id);
      if (newIndicator == null) {
        break missingId;
      }
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }
      // This line is reached only when all four views exist; casting the root to ConstraintLayout
      // throws ClassCastException for any other root type.
      return new ViewSettingsButtonBinding((ConstraintLayout) rootView, icon, title, newIndicator, divider);
    }
    // getResourceName gives the id's full resource name, which goes into the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static ViewSettingsButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false the parent only supplies layout params; the row is added with
    // addView only when attachToParent is true, and it is bound either way.
    View root = inflater.inflate(R.layout.view_settings_button, parent, false);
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
