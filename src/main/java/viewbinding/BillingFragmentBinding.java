/*
 * Holds typed references to the views of the billing fragment layout so callers can reach them
 * without repeated ID lookups. Either inflate builds the layout and passes its root to bind, or a
 * caller passes an existing root to bind directly. bind resolves five required children by ID and
 * throws with the missing view's resource name if any of them is absent.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import androidx.viewbinding.ViewBinding;

public final class BillingFragmentBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot; it is typed as ScrollView because bind casts the
   * root to that class before storing it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final View spaceView;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final AppCompatImageView statusIcon;

  @NonNull
  public final MaterialTextView statusMessage;

  private BillingFragmentBinding(@NonNull ScrollView rootView, @NonNull Guideline endGuideline,
      @NonNull View spaceView, @NonNull Guideline startGuideline,
      @NonNull AppCompatImageView statusIcon, @NonNull MaterialTextView statusMessage) {
    this.rootView = rootView;
    this.endGuideline = endGuideline;
    this.spaceView = spaceView;
    this.startGuideline = startGuideline;
    this.statusIcon = statusIcon;
    this.statusMessage = statusMessage;
  }

  @NonNull
  public static BillingFragmentBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below. id always
    // holds the last ID tried, so after a break the message names exactly the view that was
    // missing.
    missingId: {
      id = R.id.end;
      Guideline endGuideline = ViewBindings.findChildViewById(rootView, id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.space;
      View spaceView = ViewBindings.findChildViewById(rootView, id);
      if (spaceView == null) {
        break missingId;
      }

      id = R.id.start;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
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

      // The cast throws ClassCastException if the root is not a ScrollView. It runs only after all
      // five children were found, so a missing child is reported first.
      return new BillingFragmentBinding((ScrollView) rootView, endGuideline, spaceView,
          startGuideline, statusIcon, statusMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static BillingFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the parent supply layout params, while
    // inflate still returns the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_billing, parent, false);
    // If attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }
}
