/*
 * Inflates or binds the registration screen's ConstraintLayout and exposes a label, a Barrier and
 * a log-in link button. Only the three-argument inflate is offered, and it passes the inflated
 * root to bind. bind requires all three children and casts the root, throwing if a child is
 * absent.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.UnderlinedTextButton;

public final class RegisterFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView alreadyHaveAccountLabel;

  /**
   * A Barrier is a ConstraintLayout helper and also a View, so it is found and checked like the
   * widgets; a layout without barrier_inputs makes bind throw.
   */
  @NonNull
  public final Barrier barrierInputs;

  @NonNull
  public final UnderlinedTextButton logIn;

  private RegisterFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView alreadyHaveAccountLabel, @NonNull Barrier barrierInputs,
      @NonNull UnderlinedTextButton logIn) {
    this.rootView = rootView;
    this.alreadyHaveAccountLabel = alreadyHaveAccountLabel;
    this.barrierInputs = barrierInputs;
    this.logIn = logIn;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attach is false, inflate returns the layout root rather than parent. When
    // attachToParent is true, parent must be non-null for the manual addView.
    View root = inflater.inflate(R.layout.fragment_register, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterFragmentBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.already_have_account_label;
      MaterialTextView alreadyHaveAccountLabel = ViewBindings.findChildViewById(rootView, id);
      if (alreadyHaveAccountLabel == null) {
        break missingId;
      }

      id = R.id.barrier_inputs;
      Barrier barrierInputs = ViewBindings.findChildViewById(rootView, id);
      if (barrierInputs == null) {
        break missingId;
      }

      id = R.id.log_in;
      UnderlinedTextButton logIn = ViewBindings.findChildViewById(rootView, id);
      if (logIn == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed. The cast requires the given root to be a
      // ConstraintLayout, or it throws ClassCastException.
      return new RegisterFragmentBinding((ConstraintLayout) rootView, alreadyHaveAccountLabel,
          barrierInputs, logIn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
