/*
 * Binds the zoom controls, two zoom icons and a zoom text, to an already inflated view. bind finds
 * the three by id under the given root and throws naming the first missing one, and getRoot
 * returns that root unchanged.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

import androidx.viewbinding.ViewBinding;

public final class ZoomControlsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatImageView zoomIn;

  @NonNull
  public final AppCompatImageView zoomOut;

  @NonNull
  public final MaterialTextView zoomText;

  private ZoomControlsBinding(@NonNull View rootView, @NonNull AppCompatImageView zoomIn,
      @NonNull AppCompatImageView zoomOut, @NonNull MaterialTextView zoomText) {
    this.rootView = rootView;
    this.zoomIn = zoomIn;
    this.zoomOut = zoomOut;
    this.zoomText = zoomText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoomControlsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // A break leads to the throw with id set to the lookup that failed. For example, a missing
    // zoom_out view yields a message with that name.
    missingId: {
      id = R.id.zoom_in;
      // Only views below rootView are searched. A root that is not a ViewGroup makes this first
      // lookup return null and fails the bind.
      AppCompatImageView zoomIn = ViewBindings.findChildViewById(rootView, id);
      if (zoomIn == null) {
        break missingId;
      }

      id = R.id.zoom_out;
      AppCompatImageView zoomOut = ViewBindings.findChildViewById(rootView, id);
      if (zoomOut == null) {
        break missingId;
      }

      id = R.id.zoom_text;
      MaterialTextView zoomText = ViewBindings.findChildViewById(rootView, id);
      if (zoomText == null) {
        break missingId;
      }

      // The root is not cast, so any View type is accepted.
      return new ZoomControlsBinding(rootView, zoomIn, zoomOut, zoomText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
