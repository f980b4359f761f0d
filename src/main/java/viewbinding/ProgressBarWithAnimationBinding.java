/*
 * Binds progress_bar_with_animation: a ConstraintLayout root with a Lottie animation view, a
 * Material circular progress indicator and two MaterialTextViews. inflate loads the layout without
 * attaching, adds it to parent when attachToParent is true, and passes the root to bind. bind
 * looks up the four children in a fixed order and throws a NullPointerException naming the first
 * one it cannot find.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the progress_bar_with_animation layout.
 */
public final class ProgressBarWithAnimationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animProgress;

  @NonNull
  public final CircularProgressIndicator progressBar;

  @NonNull
  public final MaterialTextView progressLabel;

  @NonNull
  public final MaterialTextView progressValue;

  private ProgressBarWithAnimationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animProgress, @NonNull CircularProgressIndicator progressBar,
      @NonNull MaterialTextView progressLabel, @NonNull MaterialTextView progressValue) {
    this.rootView = rootView;
    this.animProgress = animProgress;
    this.progressBar = progressBar;
    this.progressLabel = progressLabel;
    this.progressValue = progressValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarWithAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; parent only sets the root's layout params, and
    // addView then attaches it, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.progress_bar_with_animation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarWithAnimationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the missing view.
    int id;
    // The first lookup that returns null breaks out of this block to the throw; for example, if
    // anim_progress is missing, id is R.id.anim_progress and none of the other three lookups run.
    missingId: {
      id = R.id.anim_progress;
      // A view under this id that is not a LottieAnimationView fails at this assignment with a
      // ClassCastException rather than returning null.
      LottieAnimationView animProgress = ViewBindings.findChildViewById(rootView, id);
      if (animProgress == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_label;
      MaterialTextView progressLabel = ViewBindings.findChildViewById(rootView, id);
      if (progressLabel == null) {
        break missingId;
      }

      id = R.id.progress_value;
      MaterialTextView progressValue = ViewBindings.findChildViewById(rootView, id);
      if (progressValue == null) {
        break missingId;
      }

      // Reached only with all four children found; a root that is not a ConstraintLayout fails
      // this cast.
      return new ProgressBarWithAnimationBinding((ConstraintLayout) rootView, animProgress,
          progressBar, progressLabel, progressValue);
    }
    // Reached only through a break; getResourceName turns the failing id into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
