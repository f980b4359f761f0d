/*
 * Binds the views of the fragment_devices layout under a ConstraintLayout root: a device list, its
 * count and labels, an add button and a divider. inflate creates the tree from the layout resource
 * and hands the root to bind. bind requires all seven children and returns a binding whose public
 * fields point at them. Once construction succeeds every field is non-null, so callers need no
 * null checks on these views.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

public final class FragmentDevicesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton addDeviceButton;

  @NonNull
  public final RecyclerView deviceList;

  @NonNull
  public final MaterialTextView devicesCount;

  /**
   * Typed as a plain View, so a view of any class with the divider id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final MaterialTextView infoLabel;

  @NonNull
  public final MaterialTextView infoTitle;

  @NonNull
  public final MaterialTextView labelListOfDevices;

  private FragmentDevicesBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton addDeviceButton, @NonNull RecyclerView deviceList,
      @NonNull MaterialTextView devicesCount, @NonNull View divider,
      @NonNull MaterialTextView infoLabel, @NonNull MaterialTextView infoTitle,
      @NonNull MaterialTextView labelListOfDevices) {
    this.rootView = rootView;
    this.addDeviceButton = addDeviceButton;
    this.deviceList = deviceList;
    this.devicesCount = devicesCount;
    this.divider = divider;
    this.infoLabel = infoLabel;
    this.infoTitle = infoTitle;
    this.labelListOfDevices = labelListOfDevices;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params at this point; the root is added to it below when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDevicesBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Each lookup that returns null breaks out of this block with id still set, so the throw
    // reports the first view missing in this order. For example, with device_list and info_label
    // both absent, device_list is named.
    missingId: {
      id = R.id.add_device;
      // The field addDeviceButton maps to the id add_device; the names differ, so a rename in the
      // layout must be carried over here by hand.
      MaterialButton addDeviceButton = ViewBindings.findChildViewById(rootView, id);
      if (addDeviceButton == null) {
        break missingId;
      }

      id = R.id.device_list;
      // A view with this id that is not a RecyclerView throws ClassCastException here instead of
      // the missing-view error.
      RecyclerView deviceList = ViewBindings.findChildViewById(rootView, id);
      if (deviceList == null) {
        break missingId;
      }

      id = R.id.devices_count;
      MaterialTextView devicesCount = ViewBindings.findChildViewById(rootView, id);
      if (devicesCount == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.info_label;
      MaterialTextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.info_title;
      MaterialTextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      id = R.id.label_list_of_devices;
      MaterialTextView labelListOfDevices = ViewBindings.findChildViewById(rootView, id);
      if (labelListOfDevices == null) {
        break missingId;
      }

      // Fails with ClassCastException if the bound root is not a ConstraintLayout.
      return new FragmentDevicesBinding((ConstraintLayout) rootView, addDeviceButton, deviceList,
          devicesCount, divider, infoLabel, infoTitle, labelListOfDevices);
    }
    // id still holds the failed lookup, so the name resolves to the missing view, in the
    // package:type/entry form that getResourceName returns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
