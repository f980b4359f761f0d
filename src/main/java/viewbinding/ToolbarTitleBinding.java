/*
 * Holds typed references to a toolbar's title text and its background view, found under an
 * existing root. Only bind exists, so the layout is inflated elsewhere. bind checks the title
 * first, then the background, and throws naming the first absent id.
 */
package viewbinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;
import com.google.android.material.textview.MaterialTextView;

public final class ToolbarTitleBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialTextView title;

  /**
   * Typed as a plain View, so a widget of any class under toolbar_bg passes the implicit cast;
   * bind fails only if the view is absent.
   */
  @NonNull
  public final View toolbarBg;

  private ToolbarTitleBinding(@NonNull View rootView, @NonNull MaterialTextView title,
      @NonNull View toolbarBg) {
    this.rootView = rootView;
    this.title = title;
    this.toolbarBg = toolbarBg;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ToolbarTitleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.title;
      MaterialTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar_bg;
      View toolbarBg = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBg == null) {
        break missingId;
      }

      return new ToolbarTitleBinding(rootView, title, toolbarBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
