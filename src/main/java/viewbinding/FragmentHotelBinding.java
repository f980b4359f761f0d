/*
 * Binds the fragment_hotel layout: a ConstraintLayout root with a constraint Group, an optional
 * guideline, five texts, an email input with its layout, and three buttons. inflate builds the
 * tree detached, adds it to parent on request, and defers to bind. bind checks each required child
 * in turn and either builds the binding or throws, naming the first missing id. guideline50 is the
 * only field allowed to be null, so a layout without guideline_50 still binds.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class FragmentHotelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Group registerRequirementGroup;

  /**
   * Nullable because bind stores whatever the guideline_50 lookup returns, without a check;
   * callers must test it before use.
   */
  @Nullable
  public final Guideline guideline50;

  @NonNull
  public final MaterialTextView holidayInfo;

  @NonNull
  public final MaterialTextView holidayInviteHotel;

  @NonNull
  public final MaterialTextView holidayInviteHotelInfo;

  @NonNull
  public final MaterialTextView holidayTitle;

  @NonNull
  public final MaterialTextView holidaysRegisterInfo;

  @NonNull
  public final TextInputEditText inputEmail;

  @NonNull
  public final TextInputLayout inputHotelEmailLayout;

  @NonNull
  public final MaterialButton register;

  @NonNull
  public final MaterialButton scanHotelQrCode;

  @NonNull
  public final MaterialButton sendHotelEmail;

  /**
   * The constructor is private, so bind is the only path that creates instances, and the non-null
   * guarantees rest on its checks.
   */
  private FragmentHotelBinding(@NonNull ConstraintLayout rootView,
      @NonNull Group registerRequirementGroup, @Nullable Guideline guideline50,
      @NonNull MaterialTextView holidayInfo, @NonNull MaterialTextView holidayInviteHotel,
      @NonNull MaterialTextView holidayInviteHotelInfo, @NonNull MaterialTextView holidayTitle,
      @NonNull MaterialTextView holidaysRegisterInfo, @NonNull TextInputEditText inputEmail,
      @NonNull TextInputLayout inputHotelEmailLayout, @NonNull MaterialButton register,
      @NonNull MaterialButton scanHotelQrCode, @NonNull MaterialButton sendHotelEmail) {
    this.rootView = rootView;
    this.registerRequirementGroup = registerRequirementGroup;
    this.guideline50 = guideline50;
    this.holidayInfo = holidayInfo;
    this.holidayInviteHotel = holidayInviteHotel;
    this.holidayInviteHotelInfo = holidayInviteHotelInfo;
    this.holidayTitle = holidayTitle;
    this.holidaysRegisterInfo = holidaysRegisterInfo;
    this.inputEmail = inputEmail;
    this.inputHotelEmailLayout = inputHotelEmailLayout;
    this.register = register;
    this.scanHotelQrCode = scanHotelQrCode;
    this.sendHotelEmail = sendHotelEmail;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHotelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than parent, which bind
    // needs. Attaching is done afterwards with addView, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_hotel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHotelBinding bind(@NonNull View rootView) {
    // Each break reports the id of the required view that was not found.
    int id;
    missingId: {
      // registerRequirementGroup is read from the id group_requirement_register_user. It is the
      // first required lookup, so its absence is reported ahead of every other.
      id = R.id.group_requirement_register_user;
      Group registerRequirementGroup = ViewBindings.findChildViewById(rootView, id);
      if (registerRequirementGroup == null) {
        break missingId;
      }

      // Optional view, not checked for null.
      Guideline guideline50 = ViewBindings.findChildViewById(rootView, R.id.guideline_50);

      // id is not updated for the guideline_50 lookup above, so until this line it still holds the
      // group's id. A failure can never name the guideline.
      id = R.id.holiday_info;
      MaterialTextView holidayInfo = ViewBindings.findChildViewById(rootView, id);
      if (holidayInfo == null) {
        break missingId;
      }

      id = R.id.holiday_invite_hotel;
      MaterialTextView holidayInviteHotel = ViewBindings.findChildViewById(rootView, id);
      if (holidayInviteHotel == null) {
        break missingId;
      }

      id = R.id.holiday_invite_hotel_info;
      MaterialTextView holidayInviteHotelInfo = ViewBindings.findChildViewById(rootView, id);
      if (holidayInviteHotelInfo == null) {
        break missingId;
      }

      id = R.id.holiday_title;
      MaterialTextView holidayTitle = ViewBindings.findChildViewById(rootView, id);
      if (holidayTitle == null) {
        break missingId;
      }

      id = R.id.holidays_register_info;
      MaterialTextView holidaysRegisterInfo = ViewBindings.findChildViewById(rootView, id);
      if (holidaysRegisterInfo == null) {
        break missingId;
      }

      // inputEmail and its enclosing inputHotelEmailLayout are looked up separately by id, and
      // both must be present for the binding to exist.
      id = R.id.input_email;
      TextInputEditText inputEmail = ViewBindings.findChildViewById(rootView, id);
      if (inputEmail == null) {
        break missingId;
      }

      id = R.id.input_hotel_email_layout;
      TextInputLayout inputHotelEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputHotelEmailLayout == null) {
        break missingId;
      }

      id = R.id.register;
      MaterialButton register = ViewBindings.findChildViewById(rootView, id);
      if (register == null) {
        break missingId;
      }

      id = R.id.scan_hotel_qr_code;
      MaterialButton scanHotelQrCode = ViewBindings.findChildViewById(rootView, id);
      if (scanHotelQrCode == null) {
        break missingId;
      }

      id = R.id.send_hotel_email;
      MaterialButton sendHotelEmail = ViewBindings.findChildViewById(rootView, id);
      if (sendHotelEmail == null) {
        break missingId;
      }

      // Reached only when all eleven required lookups returned non-null. The root cast here throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      return new FragmentHotelBinding((ConstraintLayout) rootView, registerRequirementGroup,
          guideline50, holidayInfo, holidayInviteHotel, holidayInviteHotelInfo, holidayTitle,
          holidaysRegisterInfo, inputEmail, inputHotelEmailLayout, register, scanHotelQrCode,
          sendHotelEmail);
    }
    // getResourceName turns the numeric id into its full resource name for the message. For
    // example, a missing title view yields a name ending in id/holiday_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
