/*
 * Binds the start-pairing screen, a ScrollView with two pairing options, login and register
 * buttons, a skip button, a title text and a layout guideline. The inflate method builds the
 * layout and passes its root to bind. bind resolves the seven views in a fixed order and either
 * throws for the first missing one or returns an object holding them all.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.PairOptionView;
import cz.talsator.monitoring.ui.views.UnderlinedTextButton;

import androidx.viewbinding.ViewBinding;

public final class StartPairingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final PairOptionView createCode;

  @NonNull
  public final PairOptionView enterCode;

  /**
   * A Guideline is a ConstraintLayout helper view. It is still required, so a layout without it
   * fails to bind.
   */
  @NonNull
  public final Guideline guideline50;

  @NonNull
  public final MaterialButton login;

  @NonNull
  public final MaterialTextView pairYourDevice;

  @NonNull
  public final MaterialButton register;

  @NonNull
  public final UnderlinedTextButton skipPairing;

  /**
   * Private; bind is the only caller and passes only views it has already found.
   */
  private StartPairingBinding(@NonNull ScrollView rootView, @NonNull PairOptionView createCode,
      @NonNull PairOptionView enterCode, @NonNull Guideline guideline50,
      @NonNull MaterialButton login, @NonNull MaterialTextView pairYourDevice,
      @NonNull MaterialButton register, @NonNull UnderlinedTextButton skipPairing) {
    this.rootView = rootView;
    this.createCode = createCode;
    this.enterCode = enterCode;
    this.guideline50 = guideline50;
    this.login = login;
    this.pairYourDevice = pairYourDevice;
    this.register = register;
    this.skipPairing = skipPairing;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * There is no single-argument overload here, so callers pass null and false to get an unattached
   * root.
   */
  @NonNull
  public static StartPairingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the return value is the ScrollView root rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_start_pairing, parent, false);
    // parent is dereferenced here, so it must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartPairingBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // id is reassigned before every lookup, so when a break leaves this block it still names the
    // view that was not found.
    missingId: {
      // findChildViewById searches only the views below the root, never the root itself.
      id = R.id.create_code;
      PairOptionView createCode = ViewBindings.findChildViewById(rootView, id);
      if (createCode == null) {
        break missingId;
      }

      id = R.id.enter_code;
      PairOptionView enterCode = ViewBindings.findChildViewById(rootView, id);
      if (enterCode == null) {
        break missingId;
      }

      id = R.id.guideline_50;
      Guideline guideline50 = ViewBindings.findChildViewById(rootView, id);
      if (guideline50 == null) {
        break missingId;
      }

      id = R.id.login;
      MaterialButton login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.pair_your_device;
      MaterialTextView pairYourDevice = ViewBindings.findChildViewById(rootView, id);
      if (pairYourDevice == null) {
        break missingId;
      }

      id = R.id.register;
      MaterialButton register = ViewBindings.findChildViewById(rootView, id);
      if (register == null) {
        break missingId;
      }

      id = R.id.skip_pairing;
      UnderlinedTextButton skipPairing = ViewBindings.findChildViewById(rootView, id);
      if (skipPairing == null) {
        break missingId;
      }

      // All seven lookups succeeded. The cast needs a ScrollView root.
      return new StartPairingBinding((ScrollView) rootView, createCode, enterCode, guideline50,
          login, pairYourDevice, register, skipPairing);
    }
    // For example, if the login button is absent, id is R.id.login and the message ends with that
    // entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
