/*
 * Holds typed references to the views of the fragment_christmas_sale layout, whose root is a
 * ScrollView. The inflate overloads build the view tree from the layout resource and pass its root
 * to bind. bind looks up each child by id and throws a NullPointerException naming the first
 * required view it cannot find. When all are found, it passes them to the private constructor.
 * After that the object only hands out the views it was given and looks nothing up again, so its
 * references stay tied to the one tree that was bound.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.UnderlinedTextButton;

public final class FragmentChristmasSaleBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatImageView appIcon;

  @NonNull
  public final MaterialButton purchaseYearlySubsButton;

  /**
   * Null when the layout has no view with the guideline_50 id, because bind accepts its absence;
   * check it before use, unlike every other field here.
   */
  @Nullable
  public final Guideline guideline;

  @NonNull
  public final MaterialTextView motionDetection;

  @NonNull
  public final MaterialTextView nightVision;

  @NonNull
  public final MaterialTextView notifications;

  @NonNull
  public final MaterialTextView subtitleChristmas;

  @NonNull
  public final MaterialTextView titleChristmas;

  @NonNull
  public final UnderlinedTextButton tos;

  @NonNull
  public final MaterialTextView twoWayVideo;

  @NonNull
  public final MaterialTextView video;

  @NonNull
  public final MaterialTextView yearSubsInfo;

  /**
   * Private, so instances come only from bind, which has already checked every required argument
   * for null; guideline is the one argument that may arrive as null.
   */
  private FragmentChristmasSaleBinding(@NonNull ScrollView rootView,
      @NonNull AppCompatImageView appIcon, @NonNull MaterialButton purchaseYearlySubsButton,
      @Nullable Guideline guideline, @NonNull MaterialTextView motionDetection,
      @NonNull MaterialTextView nightVision, @NonNull MaterialTextView notifications,
      @NonNull MaterialTextView subtitleChristmas, @NonNull MaterialTextView titleChristmas,
      @NonNull UnderlinedTextButton tos, @NonNull MaterialTextView twoWayVideo,
      @NonNull MaterialTextView video, @NonNull MaterialTextView yearSubsInfo) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.purchaseYearlySubsButton = purchaseYearlySubsButton;
    this.guideline = guideline;
    this.motionDetection = motionDetection;
    this.nightVision = nightVision;
    this.notifications = notifications;
    this.subtitleChristmas = subtitleChristmas;
    this.titleChristmas = titleChristmas;
    this.tos = tos;
    this.twoWayVideo = twoWayVideo;
    this.video = video;
    this.yearSubsInfo = yearSubsInfo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChristmasSaleBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container; use the three-argument
    // overload when the future parent is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChristmasSaleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false, even when attachToParent is true, keeps parent only as
    // the source of the root's layout params, so the root itself is returned rather than the
    // parent and is added by hand below.
    View root = inflater.inflate(R.layout.fragment_christmas_sale, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChristmasSaleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // The labelled block is a single exit: each failed lookup breaks out to the throw below with
    // id still set to that view, and only a full set of required views reaches the return. Views
    // are checked in this order, so if both motion_detection and video are absent, the message
    // names motion_detection.
    missingId: {
      id = R.id.app_icon;
      // The lookup's result type is inferred from the variable, so a view with this id but of
      // another class fails here with ClassCastException, not with the missing-view message.
      AppCompatImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.btn_purchase_yearly_subs;
      // The field name differs from the id btn_purchase_yearly_subs, so renaming the id in the
      // layout means changing it here by hand.
      MaterialButton purchaseYearlySubsButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseYearlySubsButton == null) {
        break missingId;
      }

      // The guideline is optional, so it is not checked.
      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline_50);

      id = R.id.motion_detection;
      MaterialTextView motionDetection = ViewBindings.findChildViewById(rootView, id);
      if (motionDetection == null) {
        break missingId;
      }

      id = R.id.night_vision;
      MaterialTextView nightVision = ViewBindings.findChildViewById(rootView, id);
      if (nightVision == null) {
        break missingId;
      }

      id = R.id.notifications;
      MaterialTextView notifications = ViewBindings.findChildViewById(rootView, id);
      if (notifications == null) {
        break missingId;
      }

      id = R.id.subtitle_christmas;
      MaterialTextView subtitleChristmas = ViewBindings.findChildViewById(rootView, id);
      if (subtitleChristmas == null) {
        break missingId;
      }

      id = R.id.title_christmas;
      MaterialTextView titleChristmas = ViewBindings.findChildViewById(rootView, id);
      if (titleChristmas == null) {
        break missingId;
      }

      id = R.id.tos;
      UnderlinedTextButton tos = ViewBindings.findChildViewById(rootView, id);
      if (tos == null) {
        break missingId;
      }

      id = R.id.two_way_video;
      MaterialTextView twoWayVideo = ViewBindings.findChildViewById(rootView, id);
      if (twoWayVideo == null) {
        break missingId;
      }

      id = R.id.video;
      MaterialTextView video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      id = R.id.year_subs_info;
      MaterialTextView yearSubsInfo = ViewBindings.findChildViewById(rootView, id);
      if (yearSubsInfo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ScrollView, for example when bind
      // is given a view other than this layout's root.
      return new FragmentChristmasSaleBinding((ScrollView) rootView, appIcon,
          purchaseYearlySubsButton, guideline, motionDetection, nightVision, notifications,
          subtitleChristmas, titleChristmas, tos, twoWayVideo, video, yearSubsInfo);
    }
    // Reached only through a break, so id names the first required view that was null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
