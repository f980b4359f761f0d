/*
 * Binds the subject status views to an already existing root: battery and connectivity icons, a
 * motion detection button, status text and time, a top shade and a spacer. There is no inflate
 * method, so the caller must already hold the root. bind finds the seven views under that root and
 * throws for the first missing one. Otherwise it returns an object whose getRoot gives back the
 * same view it was given.
 */
package viewbinding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.MotionDetectionButton;

import androidx.viewbinding.ViewBinding;

public final class SubjectStatusBinding implements ViewBinding {
  /**
   * Typed as plain View, and bind does not cast it, so any root type is accepted.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView battery;

  @NonNull
  public final AppCompatImageView connectivity;

  @NonNull
  public final MotionDetectionButton motionDetection;

  @NonNull
  public final View shadeTop;

  @NonNull
  public final TextView subjectStateTime;

  @NonNull
  public final MaterialTextView subjectStatusText;

  @NonNull
  public final Space topSpace;

  /**
   * Called only from bind, after all seven lookups have succeeded.
   */
  private SubjectStatusBinding(@NonNull View rootView, @NonNull AppCompatImageView battery,
      @NonNull AppCompatImageView connectivity, @NonNull MotionDetectionButton motionDetection,
      @NonNull View shadeTop, @NonNull TextView subjectStateTime,
      @NonNull MaterialTextView subjectStatusText, @NonNull Space topSpace) {
    this.rootView = rootView;
    this.battery = battery;
    this.connectivity = connectivity;
    this.motionDetection = motionDetection;
    this.shadeTop = shadeTop;
    this.subjectStateTime = subjectStateTime;
    this.subjectStatusText = subjectStatusText;
    this.topSpace = topSpace;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * findChildViewById searches only below rootView. If rootView is not a ViewGroup, every lookup
   * returns null and bind throws on battery, the first id tried.
   */
  @NonNull
  public static SubjectStatusBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // A break jumps past the return to the throw, carrying the id of the failed lookup.
    missingId: {
      id = R.id.battery;
      AppCompatImageView battery = ViewBindings.findChildViewById(rootView, id);
      if (battery == null) {
        break missingId;
      }

      id = R.id.connectivity;
      AppCompatImageView connectivity = ViewBindings.findChildViewById(rootView, id);
      if (connectivity == null) {
        break missingId;
      }

      id = R.id.motion_detection;
      MotionDetectionButton motionDetection = ViewBindings.findChildViewById(rootView, id);
      if (motionDetection == null) {
        break missingId;
      }

      id = R.id.shade_top;
      // Assigning to a narrower type such as MotionDetectionButton throws ClassCastException when
      // the view with that id has another class. shadeTop only needs to be a View.
      View shadeTop = ViewBindings.findChildViewById(rootView, id);
      if (shadeTop == null) {
        break missingId;
      }

      id = R.id.subject_state_time;
      TextView subjectStateTime = ViewBindings.findChildViewById(rootView, id);
      if (subjectStateTime == null) {
        break missingId;
      }

      id = R.id.subject_status_text;
      MaterialTextView subjectStatusText = ViewBindings.findChildViewById(rootView, id);
      if (subjectStatusText == null) {
        break missingId;
      }

      id = R.id.top_space;
      Space topSpace = ViewBindings.findChildViewById(rootView, id);
      if (topSpace == null) {
        break missingId;
      }

      // rootView is passed through unchanged, with no cast.
      return new SubjectStatusBinding(rootView, battery, connectivity, motionDetection, shadeTop,
          subjectStateTime, subjectStatusText, topSpace);
    }
    // Turns the failed id into its resource name, for example one ending in id/top_space when the
    // spacer is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
