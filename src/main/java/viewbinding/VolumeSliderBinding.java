/*
 * Binds the volume_slider layout: a seek bar with a label, a description text and two icons on a
 * ConstraintLayout root. inflate builds the tree from the resource and hands its root to bind.
 * bind requires all five children and returns them in public fields, or throws a
 * NullPointerException naming the first missing id. The binding only holds the views and sets no
 * listener or value on the seek bar.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

public final class VolumeSliderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView noiseHigh;

  @NonNull
  public final AppCompatImageView noiseLow;

  @NonNull
  public final MaterialTextView noiseSensitivityDescription;

  @NonNull
  public final MaterialTextView volumeLabel;

  /**
   * Typed as AppCompatSeekBar, so the layout's volume_slider view must be of that class or a
   * subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatSeekBar volumeSlider;

  private VolumeSliderBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView noiseHigh, @NonNull AppCompatImageView noiseLow,
      @NonNull MaterialTextView noiseSensitivityDescription, @NonNull MaterialTextView volumeLabel,
      @NonNull AppCompatSeekBar volumeSlider) {
    this.rootView = rootView;
    this.noiseHigh = noiseHigh;
    this.noiseLow = noiseLow;
    this.noiseSensitivityDescription = noiseSensitivityDescription;
    this.volumeLabel = volumeLabel;
    this.volumeSlider = volumeSlider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VolumeSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; when attachToParent is true the
    // root is added below, and parent must then be non-null.
    View root = inflater.inflate(R.layout.volume_slider, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VolumeSliderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Lookups stop at the first null and break out with id still set to that view, so the throw
    // reports it. If noise_low and volume_label are both absent, noise_low is named.
    missingId: {
      id = R.id.noise_high;
      AppCompatImageView noiseHigh = ViewBindings.findChildViewById(rootView, id);
      if (noiseHigh == null) {
        break missingId;
      }

      id = R.id.noise_low;
      AppCompatImageView noiseLow = ViewBindings.findChildViewById(rootView, id);
      if (noiseLow == null) {
        break missingId;
      }

      id = R.id.noise_sensitivity_description;
      MaterialTextView noiseSensitivityDescription = ViewBindings.findChildViewById(rootView, id);
      if (noiseSensitivityDescription == null) {
        break missingId;
      }

      id = R.id.volume_label;
      MaterialTextView volumeLabel = ViewBindings.findChildViewById(rootView, id);
      if (volumeLabel == null) {
        break missingId;
      }

      id = R.id.volume_slider;
      AppCompatSeekBar volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new VolumeSliderBinding((ConstraintLayout) rootView, noiseHigh, noiseLow,
          noiseSensitivityDescription, volumeLabel, volumeSlider);
    }
    // Reached only through a break, so id is the missing view, resolved to its package:type/entry
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
