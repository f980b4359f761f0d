/*
 * Binds the fragment_account layout to nineteen typed fields plus its ConstraintLayout root.
 * Either inflate form loads the layout unattached, optionally adds it to a parent, and calls bind.
 * bind runs nineteen id lookups in a fixed order, breaking to a single throw on the first one that
 * returns null. Only when all of them succeed does bind call the private constructor, so every
 * public field is non-null once a binding exists. The binding only finds and stores views; it sets
 * no text, visibility or listener on them.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.AccountBannerView;
import cz.talsator.monitoring.ui.views.UnderlinedTextButton;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the fragment_account layout.
 */
public final class FragmentAccountBinding implements ViewBinding {
  /**
   * bind casts the inflated root to ConstraintLayout; the Group and Barrier children below are
   * ConstraintLayout helpers and act only inside such a parent.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * AccountBannerView is a class from the app's own package; bind requires the view under
   * account_banner to be of this class, and any other class fails with a ClassCastException at the
   * lookup.
   */
  @NonNull
  public final AccountBannerView accountBanner;

  @NonNull
  public final MaterialTextView accountInfoMessage;

  @NonNull
  public final MaterialTextView bannerHd;

  @NonNull
  public final MaterialTextView bannerMotionDetection;

  @NonNull
  public final MaterialTextView bannerOnvif;

  /**
   * A ConstraintLayout Barrier takes its position from the views it references; both barriers are
   * found by id like any other child and must exist for bind to succeed.
   */
  @NonNull
  public final Barrier barrierImageBannersBottom;

  @NonNull
  public final Barrier barrierImageBannersTop;

  @NonNull
  public final MaterialButton changePassword;

  @NonNull
  public final UnderlinedTextButton deleteAccount;

  /**
   * Typed as plain View, so a view of any class under the divider id satisfies bind.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final MaterialTextView freeUserProposal;

  /**
   * A ConstraintLayout Group applies its own visibility to every view it references, so setting
   * visibility on a referenced view directly can be overridden by the group.
   */
  @NonNull
  public final Group groupFreeUser;

  @NonNull
  public final Group groupRegisteredUser;

  @NonNull
  public final MaterialTextView loggedAsFreeUser;

  @NonNull
  public final MaterialButton register;

  @NonNull
  public final TextInputLayout registeredEmailLayout;

  @NonNull
  public final AppCompatImageView statusIcon;

  @NonNull
  public final MaterialTextView statusMessage;

  @NonNull
  public final TextInputEditText userEmailInput;

  private FragmentAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull AccountBannerView accountBanner,
      @NonNull MaterialTextView accountInfoMessage, @NonNull MaterialTextView bannerHd,
      @NonNull MaterialTextView bannerMotionDetection, @NonNull MaterialTextView bannerOnvif,
      @NonNull Barrier barrierImageBannersBottom, @NonNull Barrier barrierImageBannersTop,
      @NonNull MaterialButton changePassword, @NonNull UnderlinedTextButton deleteAccount,
      @NonNull View divider, @NonNull MaterialTextView freeUserProposal,
      @NonNull Group groupFreeUser, @NonNull Group groupRegisteredUser,
      @NonNull MaterialTextView loggedAsFreeUser, @NonNull MaterialButton register,
      @NonNull TextInputLayout registeredEmailLayout, @NonNull AppCompatImageView statusIcon,
      @NonNull MaterialTextView statusMessage, @NonNull TextInputEditText userEmailInput) {
    this.rootView = rootView;
    this.accountBanner = accountBanner;
    this.accountInfoMessage = accountInfoMessage;
    this.bannerHd = bannerHd;
    this.bannerMotionDetection = bannerMotionDetection;
    this.bannerOnvif = bannerOnvif;
    this.barrierImageBannersBottom = barrierImageBannersBottom;
    this.barrierImageBannersTop = barrierImageBannersTop;
    this.changePassword = changePassword;
    this.deleteAccount = deleteAccount;
    this.divider = divider;
    this.freeUserProposal = freeUserProposal;
    this.groupFreeUser = groupFreeUser;
    this.groupRegisteredUser = groupRegisteredUser;
    this.loggedAsFreeUser = loggedAsFreeUser;
    this.register = register;
    this.registeredEmailLayout = registeredEmailLayout;
    this.statusIcon = statusIcon;
    this.statusMessage = statusMessage;
    this.userEmailInput = userEmailInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so layout params from the layout's root element are not applied and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; parent only supplies layout params, and the addView
    // below does the attaching, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so the binding's root is the same view that now sits in
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the missing view.
    int id;
    // Every lookup below breaks out of this block on null, skipping the return. For example, if
    // account_banner and account_info_message are found but banner_hd is missing, id is left at
    // R.id.banner_hd, the remaining sixteen lookups are skipped, and the message names banner_hd.
    // Only the first miss in this order is reported, so correcting one missing view can reveal the
    // next.
    missingId: {
      id = R.id.account_banner;
      AccountBannerView accountBanner = ViewBindings.findChildViewById(rootView, id);
      if (accountBanner == null) {
        break missingId;
      }

      id = R.id.account_info_message;
      MaterialTextView accountInfoMessage = ViewBindings.findChildViewById(rootView, id);
      if (accountInfoMessage == null) {
        break missingId;
      }

      id = R.id.banner_hd;
      MaterialTextView bannerHd = ViewBindings.findChildViewById(rootView, id);
      if (bannerHd == null) {
        break missingId;
      }

      id = R.id.banner_motion_detection;
      MaterialTextView bannerMotionDetection = ViewBindings.findChildViewById(rootView, id);
      if (bannerMotionDetection == null) {
        break missingId;
      }

      id = R.id.banner_onvif;
      MaterialTextView bannerOnvif = ViewBindings.findChildViewById(rootView, id);
      if (bannerOnvif == null) {
        break missingId;
      }

      id = R.id.barrier_image_banners_bottom;
      Barrier barrierImageBannersBottom = ViewBindings.findChildViewById(rootView, id);
      if (barrierImageBannersBottom == null) {
        break missingId;
      }

      id = R.id.barrier_image_banners_top;
      Barrier barrierImageBannersTop = ViewBindings.findChildViewById(rootView, id);
      if (barrierImageBannersTop == null) {
        break missingId;
      }

      id = R.id.change_password;
      MaterialButton changePassword = ViewBindings.findChildViewById(rootView, id);
      if (changePassword == null) {
        break missingId;
      }

      id = R.id.delete_account;
      UnderlinedTextButton deleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccount == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.free_user_proposal;
      MaterialTextView freeUserProposal = ViewBindings.findChildViewById(rootView, id);
      if (freeUserProposal == null) {
        break missingId;
      }

      id = R.id.group_free_user;
      // Group is a View subclass, so findChildViewById finds it by id like an ordinary child.
      Group groupFreeUser = ViewBindings.findChildViewById(rootView, id);
      if (groupFreeUser == null) {
        break missingId;
      }

      id = R.id.group_registered_user;
      Group groupRegisteredUser = ViewBindings.findChildViewById(rootView, id);
      if (groupRegisteredUser == null) {
        break missingId;
      }

      id = R.id.logged_as_free_user;
      MaterialTextView loggedAsFreeUser = ViewBindings.findChildViewById(rootView, id);
      if (loggedAsFreeUser == null) {
        break missingId;
      }

      id = R.id.register;
      MaterialButton register = ViewBindings.findChildViewById(rootView, id);
      if (register == null) {
        break missingId;
      }

      id = R.id.registered_email_layout;
      TextInputLayout registeredEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (registeredEmailLayout == null) {
        break missingId;
      }

      id = R.id.status_icon;
      AppCompatImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.status_message;
      MaterialTextView statusMessage = ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
        break missingId;
      }

      id = R.id.user_email_input;
      TextInputEditText userEmailInput = ViewBindings.findChildViewById(rootView, id);
      if (userEmailInput == null) {
        break missingId;
      }

      // Reached only with all nineteen views found; the root cast can still fail with a
      // ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmentAccountBinding((ConstraintLayout) rootView, accountBanner,
          accountInfoMessage, bannerHd, bannerMotionDetection, bannerOnvif,
          barrierImageBannersBottom, barrierImageBannersTop, changePassword, deleteAccount, divider,
          freeUserProposal, groupFreeUser, groupRegisteredUser, loggedAsFreeUser, register,
          registeredEmailLayout, statusIcon, statusMessage, userEmailInput);
    }
    // Reached only through a break; getResourceName turns the failing id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
