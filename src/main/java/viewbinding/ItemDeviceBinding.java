/*
 * Binds one device row from the item_device layout, on a ConstraintLayout root: delete and status
 * icons, name and type texts, a current-device label, a platform icon, a divider and a
 * ConstraintLayout Group. inflate builds a row and hands its root to bind. bind needs all eight
 * children to be present and throws a NullPointerException naming the first one it lacks. The
 * returned object keeps references only to the views of that one row, so each inflated row needs
 * its own binding.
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

public final class ItemDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView deleteButton;

  @NonNull
  public final AppCompatImageView deviceStatusIcon;

  @NonNull
  public final View divider;

  /**
   * A ConstraintLayout Group sets the visibility of all the views it references together, so
   * changing it affects more than this one view.
   */
  @NonNull
  public final Group groupForeignDevice;

  @NonNull
  public final MaterialTextView myCurrentDevice;

  @NonNull
  public final MaterialTextView phoneName;

  @NonNull
  public final MaterialTextView phoneType;

  @NonNull
  public final AppCompatImageView platformIcon;

  private ItemDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView deleteButton, @NonNull AppCompatImageView deviceStatusIcon,
      @NonNull View divider, @NonNull Group groupForeignDevice,
      @NonNull MaterialTextView myCurrentDevice, @NonNull MaterialTextView phoneName,
      @NonNull MaterialTextView phoneType, @NonNull AppCompatImageView platformIcon) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.deviceStatusIcon = deviceStatusIcon;
    this.divider = divider;
    this.groupForeignDevice = groupForeignDevice;
    this.myCurrentDevice = myCurrentDevice;
    this.phoneName = phoneName;
    this.phoneType = phoneType;
    this.platformIcon = platformIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // For a list row, parent is the list container; passing it lets the row take that container's
    // layout params without being attached yet.
    View root = inflater.inflate(R.layout.item_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups run in this order and stop at the first null, whose id the throw then reports. For
    // example, if delete and phone_name are both absent, the message names delete.
    missingId: {
      id = R.id.delete;
      // deleteButton comes from the id delete; the names differ, so a rename in the layout must be
      // carried over here by hand.
      AppCompatImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.device_status_icon;
      AppCompatImageView deviceStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.group_foreign_device;
      // The Group is looked up like any other view; a view with this id of another class throws
      // ClassCastException here.
      Group groupForeignDevice = ViewBindings.findChildViewById(rootView, id);
      if (groupForeignDevice == null) {
        break missingId;
      }

      id = R.id.my_current_device;
      MaterialTextView myCurrentDevice = ViewBindings.findChildViewById(rootView, id);
      if (myCurrentDevice == null) {
        break missingId;
      }

      id = R.id.phone_name;
      MaterialTextView phoneName = ViewBindings.findChildViewById(rootView, id);
      if (phoneName == null) {
        break missingId;
      }

      id = R.id.phone_type;
      MaterialTextView phoneType = ViewBindings.findChildViewById(rootView, id);
      if (phoneType == null) {
        break missingId;
      }

      id = R.id.platform_icon;
      AppCompatImageView platformIcon = ViewBindings.findChildViewById(rootView, id);
      if (platformIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, for example when
      // it is a different row layout.
      return new ItemDeviceBinding((ConstraintLayout) rootView, deleteButton, deviceStatusIcon,
          divider, groupForeignDevice, myCurrentDevice, phoneName, phoneType, platformIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
