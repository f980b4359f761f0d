/*
 * Binds three required child views: status_icon to status, status_message to title, and
 * remaining_time to remainingTime.
 */
package viewbinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;

/**
 * The account state block of the billing screens (status icon, title, remaining time), bound on an
 * existing view.
 */
public final class AccountStatesViews implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView status;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView remainingTime;

  private AccountStatesViews(@NonNull View rootView, @NonNull ImageView status,
      @NonNull TextView title, @NonNull TextView remainingTime) {
    this.rootView = rootView;
    this.status = status;
    this.title = title;
    this.remainingTime = remainingTime;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountStatesViews bind(@NonNull View rootView) {
    // id holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each lookup breaks out of this labeled block on null; the binding is returned only when all
    // three views are found.
    missingId: {
      id = R.id.status_icon;
      ImageView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_message;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.remaining_time;
      TextView remainingTime = ViewBindings.findChildViewById(rootView, id);
      if (remainingTime == null) {
        break missingId;
      }

      return new AccountStatesViews(rootView, status, title, remainingTime);
    }
    // The id is turned into its resource name, so the exception names the missing view by name
    // rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
