/*
 * Binds the master activity layout: an avatar image and animation, a noise chart and a chart
 * control button, time labels, a progress bar, torch controls, a local preview and the main video
 * view, plus four ConstraintLayout Group helpers. The inflate overloads create the layout and hand
 * its root to bind. bind looks up eighteen children in a fixed order, casts the root to
 * ConstraintLayout and builds the binding. If any child is absent, nothing is built and an
 * exception names the first absent id. All fields are final and hold the views found at bind time.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.slider.Slider;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.CheckableImageButton;
import cz.talsator.monitoring.ui.views.MasterResizingVideoView;
import cz.talsator.monitoring.ui.views.NoiseChartView;
import cz.talsator.monitoring.ui.views.ProgressBarWithAnimation;
import cz.talsator.monitoring.ui.views.VideoPreview;

public final class MasterActivityBinding implements ViewBinding {
  /**
   * The same object bind received, cast to ConstraintLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView avatar;

  @NonNull
  public final LottieAnimationView avatarAnimation;

  @NonNull
  public final AppCompatImageView cartArrow;

  @NonNull
  public final CheckableImageButton chartControl;

  /**
   * Group is a ConstraintLayout helper that is itself a View child, so findChildViewById locates
   * it like any widget. The same holds for the other three groups, and each is required.
   */
  @NonNull
  public final Group groupAllWidgets;

  @NonNull
  public final Group groupExtendedVideoControls;

  @NonNull
  public final Group groupTorchSlider;

  @NonNull
  public final Group groupZoom;

  @NonNull
  public final VideoPreview localVideoPreview;

  @NonNull
  public final NoiseChartView mainNoiseChart;

  @NonNull
  public final MaterialTextView monitorTimeValue;

  @NonNull
  public final ProgressBarWithAnimation progressWithAnimation;

  @NonNull
  public final MaterialTextView timeLabel;

  @NonNull
  public final AppCompatImageView torchMoon;

  @NonNull
  public final Slider torchSlider;

  @NonNull
  public final FrameLayout torchSliderVertical;

  @NonNull
  public final AppCompatImageView torchSun;

  @NonNull
  public final MasterResizingVideoView videoView;

  private MasterActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView avatar, @NonNull LottieAnimationView avatarAnimation,
      @NonNull AppCompatImageView cartArrow, @NonNull CheckableImageButton chartControl,
      @NonNull Group groupAllWidgets, @NonNull Group groupExtendedVideoControls,
      @NonNull Group groupTorchSlider, @NonNull Group groupZoom,
      @NonNull VideoPreview localVideoPreview, @NonNull NoiseChartView mainNoiseChart,
      @NonNull MaterialTextView monitorTimeValue,
      @NonNull ProgressBarWithAnimation progressWithAnimation, @NonNull MaterialTextView timeLabel,
      @NonNull AppCompatImageView torchMoon, @NonNull Slider torchSlider,
      @NonNull FrameLayout torchSliderVertical, @NonNull AppCompatImageView torchSun,
      @NonNull MasterResizingVideoView videoView) {
    this.rootView = rootView;
    this.avatar = avatar;
    this.avatarAnimation = avatarAnimation;
    this.cartArrow = cartArrow;
    this.chartControl = chartControl;
    this.groupAllWidgets = groupAllWidgets;
    this.groupExtendedVideoControls = groupExtendedVideoControls;
    this.groupTorchSlider = groupTorchSlider;
    this.groupZoom = groupZoom;
    this.localVideoPreview = localVideoPreview;
    this.mainNoiseChart = mainNoiseChart;
    this.monitorTimeValue = monitorTimeValue;
    this.progressWithAnimation = progressWithAnimation;
    this.timeLabel = timeLabel;
    this.torchMoon = torchMoon;
    this.torchSlider = torchSlider;
    this.torchSliderVertical = torchSliderVertical;
    this.torchSun = torchSun;
    this.videoView = videoView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MasterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the root comes back detached and without
    // LayoutParams derived from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated root rather than parent, and bind must
    // receive that root; the parent, when given, only supplies LayoutParams. If attachToParent is
    // true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_master, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MasterActivityBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Lookups run in the same order as the constructor's parameters. If, for example, group_zoom
    // and video_view are both absent, id is group_zoom when the break fires, so only that name
    // appears in the message and the later lookups never run.
    missingId: {
      id = R.id.avatar;
      AppCompatImageView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.avatar_animation;
      LottieAnimationView avatarAnimation = ViewBindings.findChildViewById(rootView, id);
      if (avatarAnimation == null) {
        break missingId;
      }

      id = R.id.cart_arrow;
      AppCompatImageView cartArrow = ViewBindings.findChildViewById(rootView, id);
      if (cartArrow == null) {
        break missingId;
      }

      id = R.id.chart_control;
      // Typed as the app's CheckableImageButton. A view of another class under chart_control would
      // pass the null check and then fail with ClassCastException at this assignment, because the
      // generic lookup result is cast implicitly.
      CheckableImageButton chartControl = ViewBindings.findChildViewById(rootView, id);
      if (chartControl == null) {
        break missingId;
      }

      id = R.id.group_all_widgets;
      Group groupAllWidgets = ViewBindings.findChildViewById(rootView, id);
      if (groupAllWidgets == null) {
        break missingId;
      }

      id = R.id.group_extended_video_controls;
      Group groupExtendedVideoControls = ViewBindings.findChildViewById(rootView, id);
      if (groupExtendedVideoControls == null) {
        break missingId;
      }

      id = R.id.group_torch_slider;
      Group groupTorchSlider = ViewBindings.findChildViewById(rootView, id);
      if (groupTorchSlider == null) {
        break missingId;
      }

      id = R.id.group_zoom;
      Group groupZoom = ViewBindings.findChildViewById(rootView, id);
      if (groupZoom == null) {
        break missingId;
      }

      id = R.id.local_video_preview;
      VideoPreview localVideoPreview = ViewBindings.findChildViewById(rootView, id);
      if (localVideoPreview == null) {
        break missingId;
      }

      id = R.id.main_noise_chart;
      NoiseChartView mainNoiseChart = ViewBindings.findChildViewById(rootView, id);
      if (mainNoiseChart == null) {
        break missingId;
      }

      id = R.id.monitor_time_value;
      MaterialTextView monitorTimeValue = ViewBindings.findChildViewById(rootView, id);
      if (monitorTimeValue == null) {
        break missingId;
      }

      id = R.id.progress_with_animation;
      ProgressBarWithAnimation progressWithAnimation = ViewBindings.findChildViewById(rootView, id);
      if (progressWithAnimation == null) {
        break missingId;
      }

      id = R.id.time_label;
      MaterialTextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      id = R.id.torch_moon;
      AppCompatImageView torchMoon = ViewBindings.findChildViewById(rootView, id);
      if (torchMoon == null) {
        break missingId;
      }

      id = R.id.torch_slider;
      Slider torchSlider = ViewBindings.findChildViewById(rootView, id);
      if (torchSlider == null) {
        break missingId;
      }

      id = R.id.torch_slider_vertical;
      FrameLayout torchSliderVertical = ViewBindings.findChildViewById(rootView, id);
      if (torchSliderVertical == null) {
        break missingId;
      }

      id = R.id.torch_sun;
      AppCompatImageView torchSun = ViewBindings.findChildViewById(rootView, id);
      if (torchSun == null) {
        break missingId;
      }

      id = R.id.video_view;
      // This is the last lookup, and control reaches the return only if it succeeds, so a missing
      // video view still aborts the whole binding.
      MasterResizingVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // Because the cast happens here rather than in inflate, a ConstraintLayout root is also
      // required when bind is called directly; any other root type throws ClassCastException.
      return new MasterActivityBinding((ConstraintLayout) rootView, avatar, avatarAnimation,
          cartArrow, chartControl, groupAllWidgets, groupExtendedVideoControls, groupTorchSlider,
          groupZoom, localVideoPreview, mainNoiseChart, monitorTimeValue, progressWithAnimation,
          timeLabel, torchMoon, torchSlider, torchSliderVertical, torchSun, videoView);
    }
    // Reached only through a break, with id holding the failed lookup's resource id;
    // getResourceName renders it as package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
