/*
 * Holds typed references to the monitor-settings screen's views, so each one is found by id only
 * once. Both inflate overloads build the layout and hand its root to bind. bind finds each
 * required view under that root, throws on the first one that is absent, and otherwise passes all
 * of them to the private constructor. The resulting object only stores references, and getRoot
 * returns the root ConstraintLayout.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.VolumeSlider;

import androidx.viewbinding.ViewBinding;

public final class MonitorSettingsBinding implements ViewBinding {
  /**
   * The root of the layout, kept private and exposed only through getRoot. bind casts it to
   * ConstraintLayout, so a root of any other type fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView noiseSensitivityTitle;

  @NonNull
  public final MaterialTextView notificationsTitle;

  @NonNull
  public final SwitchMaterial switchDisconnectFromCharging;

  @NonNull
  public final SwitchMaterial switchDisconnectFromMonitoring;

  @NonNull
  public final SwitchMaterial switchLowBatteryLevel;

  @NonNull
  public final SwitchMaterial switchMotionDetected;

  @NonNull
  public final SwitchMaterial switchMotionDetection;

  @NonNull
  public final SwitchMaterial switchNoiseLevelExceeded;

  /**
   * This custom slider, like every public field in this class, is non-null once bind returns,
   * because bind throws instead of passing a null.
   */
  @NonNull
  public final VolumeSlider volumeSlider;

  /**
   * bind is the only caller and has already checked each argument for null, so the constructor
   * needs no checks of its own.
   */
  private MonitorSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView noiseSensitivityTitle,
      @NonNull MaterialTextView notificationsTitle,
      @NonNull SwitchMaterial switchDisconnectFromCharging,
      @NonNull SwitchMaterial switchDisconnectFromMonitoring,
      @NonNull SwitchMaterial switchLowBatteryLevel,
      @NonNull SwitchMaterial switchMotionDetected, @NonNull SwitchMaterial switchMotionDetection,
      @NonNull SwitchMaterial switchNoiseLevelExceeded, @NonNull VolumeSlider volumeSlider) {
    this.rootView = rootView;
    this.noiseSensitivityTitle = noiseSensitivityTitle;
    this.notificationsTitle = notificationsTitle;
    this.switchDisconnectFromCharging = switchDisconnectFromCharging;
    this.switchDisconnectFromMonitoring = switchDisconnectFromMonitoring;
    this.switchLowBatteryLevel = switchLowBatteryLevel;
    this.switchMotionDetected = switchMotionDetected;
    this.switchMotionDetection = switchMotionDetection;
    this.switchNoiseLevelExceeded = switchNoiseLevelExceeded;
    this.volumeSlider = volumeSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MonitorSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MonitorSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the parent, when given, only supplies layout
    // params for the root. Inflating with attach set to true would return the parent instead of
    // the layout root, and bind needs the root.
    View root = inflater.inflate(R.layout.activity_monitor_settings, parent, false);
    // Precondition: parent must be non-null whenever attachToParent is true, because addView is
    // called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MonitorSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // A break from this labelled block skips the return and falls through to the throw below, with
    // id still holding the id of the view that was just not found.
    missingId: {
      // Lookups run in this order, so when several views are absent the exception names the
      // earliest one. findChildViewById searches the views below the root, never the root itself.
      id = R.id.noise_sensitivity_title;
      MaterialTextView noiseSensitivityTitle = ViewBindings.findChildViewById(rootView, id);
      if (noiseSensitivityTitle == null) {
        break missingId;
      }

      id = R.id.notifications_title;
      MaterialTextView notificationsTitle = ViewBindings.findChildViewById(rootView, id);
      if (notificationsTitle == null) {
        break missingId;
      }

      id = R.id.switch_disconnect_from_charging;
      SwitchMaterial switchDisconnectFromCharging = ViewBindings.findChildViewById(rootView, id);
      if (switchDisconnectFromCharging == null) {
        break missingId;
      }

      id = R.id.switch_disconnect_from_monitoring;
      SwitchMaterial switchDisconnectFromMonitoring = ViewBindings.findChildViewById(rootView, id);
      if (switchDisconnectFromMonitoring == null) {
        break missingId;
      }

      id = R.id.switch_low_battery_level;
      SwitchMaterial switchLowBatteryLevel = ViewBindings.findChildViewById(rootView, id);
      if (switchLowBatteryLevel == null) {
        break missingId;
      }

      id = R.id.switch_motion_detected;
      SwitchMaterial switchMotionDetected = ViewBindings.findChildViewById(rootView, id);
      if (switchMotionDetected == null) {
        break missingId;
      }

      id = R.id.switch_motion_detection;
      SwitchMaterial switchMotionDetection = ViewBindings.findChildViewById(rootView, id);
      if (switchMotionDetection == null) {
        break missingId;
      }

      id = R.id.switch_noise_level_exceeded;
      SwitchMaterial switchNoiseLevelExceeded = ViewBindings.findChildViewById(rootView, id);
      if (switchNoiseLevelExceeded == null) {
        break missingId;
      }

      id = R.id.volume_slider;
      VolumeSlider volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast assumes the layout's root element
      // is a ConstraintLayout.
      return new MonitorSettingsBinding((ConstraintLayout) rootView, noiseSensitivityTitle,
          notificationsTitle, switchDisconnectFromCharging, switchDisconnectFromMonitoring,
          switchLowBatteryLevel, switchMotionDetected, switchMotionDetection,
          switchNoiseLevelExceeded, volumeSlider);
    }
    // getResourceName turns the numeric id into its package:type/entry name. For example, if the
    // slider is absent, id is R.id.volume_slider and the name ends in id/volume_slider, so the
    // message says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets an exception instead of a partly filled binding, so no field can be observed
    // as null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
