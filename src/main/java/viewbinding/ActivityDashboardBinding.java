/*
 * Binding of the dashboard layout. The constructor looks up seven buttons and texts by id through
 * find, and inflate builds the layout and binds it in one step.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

/**
 * Binding for R.layout.activity_dashboard; every child view must exist or bind() throws.
 */
public final class ActivityDashboardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton debugMenuButton;

  @NonNull
  public final AppCompatImageButton cart;

  @NonNull
  public final AppCompatImageButton appSettings;

  @NonNull
  public final AppCompatImageButton btnMaster;

  @NonNull
  public final AppCompatImageButton btnSlave;

  @NonNull
  public final MaterialTextView pairedText;

  @NonNull
  public final AppCompatImageButton btnAddDevice;

  private ActivityDashboardBinding(@NonNull View root) {
    // The root is cast to ConstraintLayout, so a root of any other type throws ClassCastException.
    rootView = (ConstraintLayout) root;
    // Lookups run in field order, and the first missing view throws, so later fields are never
    // looked up.
    debugMenuButton = find(root, R.id.debug_menu_button);
    cart = find(root, R.id.cart);
    appSettings = find(root, R.id.app_settings);
    btnMaster = find(root, R.id.btn_master);
    btnSlave = find(root, R.id.btn_slave);
    pairedText = find(root, R.id.paired_text);
    btnAddDevice = find(root, R.id.btn_add_device);
  }

  /**
   * T is taken from the field being assigned, and the cast is unchecked, so a view of the wrong
   * class fails at the assignment with ClassCastException.
   */
  private static <T extends View> T find(View root, int id) {
    T view = root.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }
    return view;
  }

  @NonNull
  public static ActivityDashboardBinding bind(@NonNull View rootView) {
    return new ActivityDashboardBinding(rootView);
  }

  @NonNull
  public static ActivityDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated with no parent, so its root is not attached anywhere here.
    return bind(inflater.inflate(R.layout.activity_dashboard, null, false));
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
