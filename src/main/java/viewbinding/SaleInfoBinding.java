/*
 * Binds an existing view tree that holds three UnderlinedTextButtons and one MaterialTextView.
 * Only bind exists, so the caller provides an already inflated root. Lookups run manage_purchases,
 * privacy_policy, sale_intro, tos. The first null result jumps out of the labeled block to throw a
 * NullPointerException carrying that id's resource name. The root is kept as a plain View, so no
 * root type is required.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.UnderlinedTextButton;

import androidx.viewbinding.ViewBinding;

public final class SaleInfoBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final UnderlinedTextButton managePurchases;

  @NonNull
  public final UnderlinedTextButton privacyPolicy;

  @NonNull
  public final MaterialTextView saleIntro;

  @NonNull
  public final UnderlinedTextButton tos;

  private SaleInfoBinding(@NonNull View rootView,
      @NonNull UnderlinedTextButton managePurchases,
      @NonNull UnderlinedTextButton privacyPolicy, @NonNull MaterialTextView saleIntro,
      @NonNull UnderlinedTextButton tos) {
    this.rootView = rootView;
    this.managePurchases = managePurchases;
    this.privacyPolicy = privacyPolicy;
    this.saleIntro = saleIntro;
    this.tos = tos;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SaleInfoBinding bind(@NonNull View rootView) {
    // Each break reports the id of the required view that was not found.
    int id;
    // Any single missing id aborts the block. For example, if privacy_policy and tos are both
    // absent, only privacy_policy appears in the message.
    missingId: {
      id = R.id.manage_purchases;
      UnderlinedTextButton managePurchases = ViewBindings.findChildViewById(rootView, id);
      if (managePurchases == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      UnderlinedTextButton privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.sale_intro;
      MaterialTextView saleIntro = ViewBindings.findChildViewById(rootView, id);
      if (saleIntro == null) {
        break missingId;
      }

      id = R.id.tos;
      UnderlinedTextButton tos = ViewBindings.findChildViewById(rootView, id);
      if (tos == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. rootView is stored as given, without a cast.
      return new SaleInfoBinding(rootView, managePurchases, privacyPolicy, saleIntro, tos);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
