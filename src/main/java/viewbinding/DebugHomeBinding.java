/*
 * Gives typed access to the fragment_home layout: a root ConstraintLayout plus five image buttons
 * and three text views, all held in final fields. inflate builds the view tree and hands it to
 * bind. bind looks up each child by id and builds the binding only when every lookup succeeds.
 * Otherwise it throws, naming the first id that was not found.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the views in {@code layout/fragment_home.xml}.
 */
public final class DebugHomeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as ConstraintLayout rather
   * than a plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageButton btnAddDevice;

  @NonNull
  public final AppCompatImageButton btnMaster;

  @NonNull
  public final AppCompatImageButton btnSlave;

  @NonNull
  public final AppCompatImageButton christmasGift;

  @NonNull
  public final AppCompatImageButton debug;

  @NonNull
  public final MaterialTextView masterUnitInfo;

  @NonNull
  public final MaterialTextView pairedWith;

  @NonNull
  public final MaterialTextView slaveUnitInfo;

  /**
   * Private, so bind is the only way to construct an instance, and every field it receives has
   * already been checked for null.
   */
  private DebugHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageButton btnAddDevice, @NonNull AppCompatImageButton btnMaster,
      @NonNull AppCompatImageButton btnSlave, @NonNull AppCompatImageButton christmasGift,
      @NonNull AppCompatImageButton debug, @NonNull MaterialTextView masterUnitInfo,
      @NonNull MaterialTextView pairedWith, @NonNull MaterialTextView slaveUnitInfo) {
    this.rootView = rootView;
    this.btnAddDevice = btnAddDevice;
    this.btnMaster = btnMaster;
    this.btnSlave = btnSlave;
    this.christmasGift = christmasGift;
    this.debug = debug;
    this.masterUnitInfo = masterUnitInfo;
    this.pairedWith = pairedWith;
    this.slaveUnitInfo = slaveUnitInfo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DebugHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attaching even when attachToParent is true, because LayoutInflater returns
    // the parent, not the inflated view, when it attaches. The parent is used only to build the
    // root's layout params, and the view is added on the next lines so that root stays the
    // inflated view.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DebugHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be named in the error.
    int id;
    // Labeled block: any failed lookup breaks out to the throw below while id still holds that
    // lookup's id. The return inside runs only when all eight views are found. For example, if
    // btn_slave is absent, the loop stops there, later lookups are skipped, and the error names
    // btn_slave.
    missingId: {
      id = R.id.btn_add_device;
      AppCompatImageButton btnAddDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnAddDevice == null) {
        break missingId;
      }

      id = R.id.btn_master;
      AppCompatImageButton btnMaster = ViewBindings.findChildViewById(rootView, id);
      if (btnMaster == null) {
        break missingId;
      }

      id = R.id.btn_slave;
      AppCompatImageButton btnSlave = ViewBindings.findChildViewById(rootView, id);
      if (btnSlave == null) {
        break missingId;
      }

      id = R.id.christmas_gift;
      AppCompatImageButton christmasGift = ViewBindings.findChildViewById(rootView, id);
      if (christmasGift == null) {
        break missingId;
      }

      id = R.id.debug;
      AppCompatImageButton debug = ViewBindings.findChildViewById(rootView, id);
      if (debug == null) {
        break missingId;
      }

      id = R.id.master_unit_info;
      MaterialTextView masterUnitInfo = ViewBindings.findChildViewById(rootView, id);
      if (masterUnitInfo == null) {
        break missingId;
      }

      id = R.id.paired_with;
      MaterialTextView pairedWith = ViewBindings.findChildViewById(rootView, id);
      if (pairedWith == null) {
        break missingId;
      }

      id = R.id.slave_unit_info;
      MaterialTextView slaveUnitInfo = ViewBindings.findChildViewById(rootView, id);
      if (slaveUnitInfo == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with a ClassCastException.
      return new DebugHomeBinding((ConstraintLayout) rootView, btnAddDevice, btnMaster, btnSlave,
          christmasGift, debug, masterUnitInfo, pairedWith, slaveUnitInfo);
    }
    // Turns the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
