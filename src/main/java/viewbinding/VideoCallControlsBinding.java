/*
 * Binds the video call control overlay to an already inflated view. It holds five checkable
 * buttons for camera switch, mute, talk, torch and video, plus a talk animation, two shade views,
 * a spacer and a barrier. There is no inflate method: callers pass the root to bind, which finds
 * all ten views in a fixed order and throws on the first missing one. The returned object only
 * holds references, so state such as a button's checked state stays in the views.
 */
package viewbinding;

import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.CheckableImageButton;

import androidx.viewbinding.ViewBinding;

public final class VideoCallControlsBinding implements ViewBinding {
  /**
   * A plain View root that is never cast, so bind accepts any view type whose descendants carry
   * the ten ids.
   */
  @NonNull
  private final View rootView;

  /**
   * Barrier is a ConstraintLayout helper view. It is required like the rest, so a layout without
   * it cannot bind.
   */
  @NonNull
  public final Barrier bottomControlBarrier;

  @NonNull
  public final CheckableImageButton cameraSwitch;

  @NonNull
  public final CheckableImageButton mute;

  @NonNull
  public final View shadeBottom;

  @NonNull
  public final View shadeExtendedVideoControl;

  @NonNull
  public final CheckableImageButton talk;

  @NonNull
  public final LottieAnimationView talkAnimation;

  @NonNull
  public final CheckableImageButton torch;

  @NonNull
  public final Space torchSpace;

  @NonNull
  public final CheckableImageButton videoControl;

  /**
   * Private, with bind as its only caller; every argument has been null-checked there.
   */
  private VideoCallControlsBinding(@NonNull View rootView, @NonNull Barrier bottomControlBarrier,
      @NonNull CheckableImageButton cameraSwitch, @NonNull CheckableImageButton mute,
      @NonNull View shadeBottom, @NonNull View shadeExtendedVideoControl,
      @NonNull CheckableImageButton talk, @NonNull LottieAnimationView talkAnimation,
      @NonNull CheckableImageButton torch, @NonNull Space torchSpace,
      @NonNull CheckableImageButton videoControl) {
    this.rootView = rootView;
    this.bottomControlBarrier = bottomControlBarrier;
    this.cameraSwitch = cameraSwitch;
    this.mute = mute;
    this.shadeBottom = shadeBottom;
    this.shadeExtendedVideoControl = shadeExtendedVideoControl;
    this.talk = talk;
    this.talkAnimation = talkAnimation;
    this.torch = torch;
    this.torchSpace = torchSpace;
    this.videoControl = videoControl;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * findChildViewById looks only below rootView and never at rootView itself, so the root cannot
   * be one of the ten views.
   */
  @NonNull
  public static VideoCallControlsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // When a lookup fails, the break skips the constructor call and control reaches the throw with
    // id naming that view.
    missingId: {
      // Lookup order decides which view is reported: if both mute and torch are absent, the
      // message names mute.
      id = R.id.barrier_bottom_control;
      Barrier bottomControlBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlBarrier == null) {
        break missingId;
      }

      id = R.id.camera_switch;
      CheckableImageButton cameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cameraSwitch == null) {
        break missingId;
      }

      id = R.id.mute;
      CheckableImageButton mute = ViewBindings.findChildViewById(rootView, id);
      if (mute == null) {
        break missingId;
      }

      id = R.id.shade_bottom;
      View shadeBottom = ViewBindings.findChildViewById(rootView, id);
      if (shadeBottom == null) {
        break missingId;
      }

      id = R.id.shade_extended_video_control;
      View shadeExtendedVideoControl = ViewBindings.findChildViewById(rootView, id);
      if (shadeExtendedVideoControl == null) {
        break missingId;
      }

      id = R.id.talk;
      CheckableImageButton talk = ViewBindings.findChildViewById(rootView, id);
      if (talk == null) {
        break missingId;
      }

      id = R.id.talk_animation;
      // Assigning the found view to LottieAnimationView throws ClassCastException if the view with
      // this id is of another class.
      LottieAnimationView talkAnimation = ViewBindings.findChildViewById(rootView, id);
      if (talkAnimation == null) {
        break missingId;
      }

      id = R.id.torch;
      CheckableImageButton torch = ViewBindings.findChildViewById(rootView, id);
      if (torch == null) {
        break missingId;
      }

      id = R.id.torch_space;
      Space torchSpace = ViewBindings.findChildViewById(rootView, id);
      if (torchSpace == null) {
        break missingId;
      }

      id = R.id.video_control;
      CheckableImageButton videoControl = ViewBindings.findChildViewById(rootView, id);
      if (videoControl == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; rootView is passed as given.
      return new VideoCallControlsBinding(rootView, bottomControlBarrier, cameraSwitch, mute,
          shadeBottom, shadeExtendedVideoControl, talk, talkAnimation, torch, torchSpace,
          videoControl);
    }
    // getResourceName turns the int id into its name form, so the exception says which control is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
