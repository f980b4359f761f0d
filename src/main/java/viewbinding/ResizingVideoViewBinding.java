/*
 * Binds resizing_video_view: a FrameLayout root containing a WebRTC SurfaceViewRenderer. inflate
 * loads and optionally attaches the layout, and bind looks up only the renderer by id. The layout
 * field is the root itself, so it needs no lookup and cannot be missing.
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

import org.webrtc.SurfaceViewRenderer;

import androidx.viewbinding.ViewBinding;

/**
 * View binding for the resizing_video_view layout.
 */
public final class ResizingVideoViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SurfaceViewRenderer surfaceViewRenderer;

  /**
   * Holds the same FrameLayout instance that getRoot returns.
   */
  @NonNull
  public final FrameLayout layout;

  private ResizingVideoViewBinding(@NonNull FrameLayout rootView,
      @NonNull SurfaceViewRenderer surfaceViewRenderer, @NonNull FrameLayout layout) {
    this.rootView = rootView;
    this.surfaceViewRenderer = surfaceViewRenderer;
    this.layout = layout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResizingVideoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.resizing_video_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResizingVideoViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the missing view.
    int id;
    // The renderer is the only lookup that can fail, so the exception can only name
    // surface_view_renderer.
    missingId: {
      id = R.id.surface_view_renderer;
      SurfaceViewRenderer surfaceViewRenderer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceViewRenderer == null) {
        break missingId;
      }

      // The root is cast here and again in the constructor call, so layout and rootView are the
      // same object; a root of another class fails with a ClassCastException.
      FrameLayout layout = (FrameLayout) rootView;

      return new ResizingVideoViewBinding((FrameLayout) rootView, surfaceViewRenderer, layout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
