/*
 * Binds a settings row: caret and settings icons, a title, a new-item indicator, a count
 * indicator, and the row container. bind resolves five children by ID and takes the container from
 * the root itself, so container and getRoot refer to one object. inflate inflates the row and then
 * binds it, attaching it to the parent only on request.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import androidx.viewbinding.ViewBinding;

public final class SettingsOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView caretIcon;

  /**
   * Typed MaterialButton even though it is named an indicator. The view at count_indicator must be
   * that class, or the assignment fails with ClassCastException.
   */
  @NonNull
  public final MaterialButton countIndicator;

  @NonNull
  public final AppCompatImageView newIndicator;

  /**
   * Not looked up by ID: bind obtains it by casting rootView, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView settingsIcon;

  @NonNull
  public final MaterialTextView titleText;

  private SettingsOptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView caretIcon, @NonNull MaterialButton countIndicator,
      @NonNull AppCompatImageView newIndicator, @NonNull ConstraintLayout container,
      @NonNull AppCompatImageView settingsIcon, @NonNull MaterialTextView titleText) {
    this.rootView = rootView;
    this.caretIcon = caretIcon;
    this.countIndicator = countIndicator;
    this.newIndicator = newIndicator;
    this.container = container;
    this.settingsIcon = settingsIcon;
    this.titleText = titleText;
  }

  @NonNull
  public static SettingsOptionBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    // id keeps the last ID attempted; the container step does not change it, because that step
    // never looks anything up.
    missingId: {
      id = R.id.caret;
      AppCompatImageView caretIcon = ViewBindings.findChildViewById(rootView, id);
      if (caretIcon == null) {
        break missingId;
      }

      id = R.id.count_indicator;
      MaterialButton countIndicator = ViewBindings.findChildViewById(rootView, id);
      if (countIndicator == null) {
        break missingId;
      }

      id = R.id.new_indicator;
      AppCompatImageView newIndicator = ViewBindings.findChildViewById(rootView, id);
      if (newIndicator == null) {
        break missingId;
      }

      // This cast happens before the settings_icon and title lookups, so a root of the wrong class
      // throws ClassCastException even when those views are also missing.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.settings_icon;
      AppCompatImageView settingsIcon = ViewBindings.findChildViewById(rootView, id);
      if (settingsIcon == null) {
        break missingId;
      }

      id = R.id.title;
      MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // rootView is cast a second time for the root field, so both the root field and container
      // hold the same ConstraintLayout.
      return new SettingsOptionBinding((ConstraintLayout) rootView, caretIcon, countIndicator,
          newIndicator, container, settingsIcon, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SettingsOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the row root itself, which bind needs for its cast.
    View root = inflater.inflate(R.layout.settings_option_view, parent, false);
    // Requires a non-null parent when true; otherwise addView throws NullPointerException.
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
