/*
 * Binds the settings menu, a ScrollView that holds eight SettingsOptionView entries. inflate
 * builds the layout under an optional parent and hands the root to bind. bind finds each entry by
 * id and throws naming the first absent one; otherwise it returns an object whose fields all point
 * into that one view tree.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.SettingsOptionView;

import androidx.viewbinding.ViewBinding;

public final class SettingsOptionsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Each of the eight option fields is non-null after bind, which rejects the layout if any entry
   * is missing.
   */
  @NonNull
  public final SettingsOptionView account;

  @NonNull
  public final SettingsOptionView chatbot;

  @NonNull
  public final SettingsOptionView devices;

  @NonNull
  public final SettingsOptionView faq;

  @NonNull
  public final SettingsOptionView feedback;

  @NonNull
  public final SettingsOptionView holiday;

  @NonNull
  public final SettingsOptionView info;

  @NonNull
  public final SettingsOptionView subjects;

  private SettingsOptionsBinding(@NonNull ScrollView rootView, @NonNull SettingsOptionView account,
      @NonNull SettingsOptionView chatbot, @NonNull SettingsOptionView devices,
      @NonNull SettingsOptionView faq, @NonNull SettingsOptionView feedback,
      @NonNull SettingsOptionView holiday, @NonNull SettingsOptionView info,
      @NonNull SettingsOptionView subjects) {
    this.rootView = rootView;
    this.account = account;
    this.chatbot = chatbot;
    this.devices = devices;
    this.faq = faq;
    this.feedback = feedback;
    this.holiday = holiday;
    this.info = info;
    this.subjects = subjects;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists here. Passing null and false gives an unattached root
   * with no parent layout params.
   */
  @NonNull
  public static SettingsOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is fixed to false so this call returns the layout root, which bind needs. Attaching
    // happens on the next line.
    View root = inflater.inflate(R.layout.fragment_settings_options, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsOptionsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Breaking out of this block lands on the throw, with id holding the entry that was looked up
    // last.
    missingId: {
      // Entries are checked in the order below, so if both faq and info were absent, the message
      // would name faq.
      id = R.id.account;
      SettingsOptionView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.chatbot;
      SettingsOptionView chatbot = ViewBindings.findChildViewById(rootView, id);
      if (chatbot == null) {
        break missingId;
      }

      id = R.id.devices;
      SettingsOptionView devices = ViewBindings.findChildViewById(rootView, id);
      if (devices == null) {
        break missingId;
      }

      id = R.id.faq;
      SettingsOptionView faq = ViewBindings.findChildViewById(rootView, id);
      if (faq == null) {
        break missingId;
      }

      id = R.id.feedback;
      SettingsOptionView feedback = ViewBindings.findChildViewById(rootView, id);
      if (feedback == null) {
        break missingId;
      }

      id = R.id.holiday;
      SettingsOptionView holiday = ViewBindings.findChildViewById(rootView, id);
      if (holiday == null) {
        break missingId;
      }

      id = R.id.info;
      SettingsOptionView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.subjects;
      SettingsOptionView subjects = ViewBindings.findChildViewById(rootView, id);
      if (subjects == null) {
        break missingId;
      }

      // The root must be a ScrollView, or this cast throws ClassCastException.
      return new SettingsOptionsBinding((ScrollView) rootView, account, chatbot, devices, faq,
          feedback, holiday, info, subjects);
    }
    // getResourceName maps the id back to its name so the error says which entry is missing, for
    // example a name ending in id/holiday.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
