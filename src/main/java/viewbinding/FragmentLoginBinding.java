/*
 * Binds the fragment_login layout to two required children, a constraint Barrier and an
 * UnderlinedTextButton, under a ConstraintLayout root. inflate builds the tree detached,
 * optionally adds it to parent, and hands the root to bind. bind returns the binding only when
 * both ids are found; otherwise it throws, naming the missing one.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.UnderlinedTextButton;

import androidx.viewbinding.ViewBinding;

public final class FragmentLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The Barrier is bound as a required view, so its absence fails bind just as a missing button
   * would.
   */
  @NonNull
  public final Barrier barrierStartSocial;

  @NonNull
  public final UnderlinedTextButton register;

  private FragmentLoginBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier barrierStartSocial, @NonNull UnderlinedTextButton register) {
    this.rootView = rootView;
    this.barrierStartSocial = barrierStartSocial;
    this.register = register;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each break reports the id of the required view that was not found.
    int id;
    missingId: {
      // barrier_start_social is checked first, so it is the id reported when both children are
      // absent.
      id = R.id.barrier_start_social;
      Barrier barrierStartSocial = ViewBindings.findChildViewById(rootView, id);
      if (barrierStartSocial == null) {
        break missingId;
      }

      id = R.id.register;
      UnderlinedTextButton register = ViewBindings.findChildViewById(rootView, id);
      if (register == null) {
        break missingId;
      }

      // The root cast is the last step. A root of another type throws ClassCastException even when
      // both children were found.
      return new FragmentLoginBinding((ConstraintLayout) rootView, barrierStartSocial, register);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
