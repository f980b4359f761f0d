/*
 * Binds a FrameLayout that wraps a SnapshotSurfaceViewRenderer. The renderer is found by ID, while
 * the container is the root itself. inflate inflates the layout, optionally attaches it, and then
 * binds it.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import cz.talsator.annie3.R;
import cz.talsator.monitoring.ui.views.SnapshotSurfaceViewRenderer;
import androidx.viewbinding.ViewBinding;

public final class SnapshotResizingVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SnapshotSurfaceViewRenderer surfaceViewRenderer;

  /**
   * Obtained by casting the root rather than by lookup, so it is the same object that getRoot
   * returns.
   */
  @NonNull
  public final FrameLayout container;

  private SnapshotResizingVideoBinding(@NonNull FrameLayout rootView,
      @NonNull SnapshotSurfaceViewRenderer surfaceViewRenderer, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.surfaceViewRenderer = surfaceViewRenderer;
    this.container = container;
  }

  @NonNull
  public static SnapshotResizingVideoBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    // The renderer is the only lookup, so a failure can only report surface_view_renderer.
    missingId: {
      id = R.id.surface_view_renderer;
      // The view at surface_view_renderer must be this custom renderer class, or the assignment
      // throws ClassCastException.
      SnapshotSurfaceViewRenderer surfaceViewRenderer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceViewRenderer == null) {
        break missingId;
      }

      // Casting here throws ClassCastException if the layout root is not a FrameLayout. It runs
      // only after the renderer was found.
      FrameLayout container = (FrameLayout) rootView;

      return new SnapshotResizingVideoBinding((FrameLayout) rootView, surfaceViewRenderer,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SnapshotResizingVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false lets inflate return the FrameLayout root while still using the parent for
    // layout params.
    View root = inflater.inflate(R.layout.snapshot_resizing_video_view, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
