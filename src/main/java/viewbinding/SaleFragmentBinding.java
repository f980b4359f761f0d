/*
 * Inflates or binds the sale screen, a ScrollView holding an icon, a continue-purchase button,
 * feature labels, a trial title, a subscription info text, a terms link and an optional guideline.
 * inflate passes the new root to bind. bind requires nine children, accepts guideline_50 as
 * absent, casts the root to ScrollView and constructs the binding. The constructor then does one
 * more lookup of its own, for button_close, outside bind's checks.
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

public final class SaleFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatImageView appIcon;

  @NonNull
  public final MaterialButton btnContinuePurchase;

  /**
   * May be null, because bind stores whatever the lookup returned without a check; callers must
   * test it before use.
   */
  @Nullable
  public final Guideline guideline50;

  @NonNull
  public final MaterialTextView motionDetection;

  @NonNull
  public final MaterialTextView nightVision;

  @NonNull
  public final MaterialTextView notifications;

  @NonNull
  public final MaterialTextView titleTrialPeriod;

  @NonNull
  public final UnderlinedTextButton tos;

  @NonNull
  public final MaterialTextView video;

  @NonNull
  public final MaterialTextView yearSubsInfo;

  /** The close button of the pairing sale screen; hidden where the host has its own. */
  @NonNull
  public final AppCompatImageView buttonClose;

  private SaleFragmentBinding(@NonNull ScrollView rootView, @NonNull AppCompatImageView appIcon,
      @NonNull MaterialButton btnContinuePurchase, @Nullable Guideline guideline50,
      @NonNull MaterialTextView motionDetection, @NonNull MaterialTextView nightVision,
      @NonNull MaterialTextView notifications, @NonNull MaterialTextView titleTrialPeriod,
      @NonNull UnderlinedTextButton tos, @NonNull MaterialTextView video,
      @NonNull MaterialTextView yearSubsInfo) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.btnContinuePurchase = btnContinuePurchase;
    this.guideline50 = guideline50;
    this.motionDetection = motionDetection;
    this.nightVision = nightVision;
    this.notifications = notifications;
    this.titleTrialPeriod = titleTrialPeriod;
    this.tos = tos;
    this.video = video;
    this.yearSubsInfo = yearSubsInfo;
    // Looked up with the root's own findViewById during construction rather than in bind. This id
    // is therefore not among those bind checks and never produces the missing-view exception; the
    // result is stored as returned.
    this.buttonClose = rootView.findViewById(R.id.button_close);
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SaleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach set to false, inflate returns the ScrollView itself for bind, and parent only
    // supplies LayoutParams. parent must be non-null when attachToParent is true, since addView is
    // called on it.
    View root = inflater.inflate(R.layout.fragment_sale, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SaleFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Checks stop at the first absent required id. With app_icon present and btn_continue_purchase
    // absent, the message names btn_continue_purchase and the lookups after it never run.
    missingId: {
      id = R.id.app_icon;
      AppCompatImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.btn_continue_purchase;
      MaterialButton btnContinuePurchase = ViewBindings.findChildViewById(rootView, id);
      if (btnContinuePurchase == null) {
        break missingId;
      }

      // Optional view, so it is not checked for null.
      Guideline guideline50 = ViewBindings.findChildViewById(rootView, R.id.guideline_50);

      // guideline_50 was read with its id passed directly, so id still held btn_continue_purchase
      // until this assignment; an absent guideline never reaches the error path.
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

      id = R.id.title_trial_period;
      MaterialTextView titleTrialPeriod = ViewBindings.findChildViewById(rootView, id);
      if (titleTrialPeriod == null) {
        break missingId;
      }

      id = R.id.tos;
      UnderlinedTextButton tos = ViewBindings.findChildViewById(rootView, id);
      if (tos == null) {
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

      // The ScrollView cast means bind accepts only this layout's root type. A different root
      // throws ClassCastException, but only after all lookups have succeeded.
      return new SaleFragmentBinding((ScrollView) rootView, appIcon, btnContinuePurchase,
          guideline50, motionDetection, nightVision, notifications, titleTrialPeriod, tos, video,
          yearSubsInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
