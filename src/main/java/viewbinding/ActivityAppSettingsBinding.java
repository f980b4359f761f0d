/*
 * Ties the activity_app_settings layout to a binding whose root is a FragmentContainerView,
 * exposed through both getRoot and container, which point to the same view. The short inflate
 * passes no parent and does not attach. The long one inflates detached, adds the root to parent
 * when attachToParent is true, and then binds.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class ActivityAppSettingsBinding implements ViewBinding {
  @NonNull
  private final FragmentContainerView rootView;

  @NonNull
  public final FragmentContainerView container;

  private ActivityAppSettingsBinding(@NonNull FragmentContainerView rootView,
      @NonNull FragmentContainerView container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public FragmentContainerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_app_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppSettingsBinding bind(@NonNull View rootView) {
    // A null root is rejected explicitly, since the cast that follows would let null through into
    // both fields.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // There are no children to look up; the only requirement on the root is its type, and any
    // other type throws ClassCastException.
    FragmentContainerView container = (FragmentContainerView) rootView;
    return new ActivityAppSettingsBinding((FragmentContainerView) rootView, container);
  }
}
