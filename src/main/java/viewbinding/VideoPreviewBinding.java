/*
 * Binds a video preview layout: a background view, an enable-video checkbox with its label, and a
 * WebRTC SurfaceViewRenderer, all under a FrameLayout root. bind looks up the four children in a
 * fixed order and throws naming the first missing ID. inflate inflates the layout, optionally adds
 * it to a parent, and then binds it.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;
import androidx.viewbinding.ViewBinding;

import org.webrtc.SurfaceViewRenderer;

public final class VideoPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so any view class at the background ID passes the lookup.
   */
  @NonNull
  public final View background;

  @NonNull
  public final MaterialCheckBox enableVideoCheckbox;

  @NonNull
  public final MaterialTextView enableVideoLabel;

  /**
   * Uses org.webrtc.SurfaceViewRenderer. SnapshotResizingVideoBinding resolves the same
   * surface_view_renderer ID as its own renderer class in its layout.
   */
  @NonNull
  public final SurfaceViewRenderer surfaceViewRenderer;

  private VideoPreviewBinding(@NonNull FrameLayout rootView, @NonNull View background,
      @NonNull MaterialCheckBox enableVideoCheckbox, @NonNull MaterialTextView enableVideoLabel,
      @NonNull SurfaceViewRenderer surfaceViewRenderer) {
    this.rootView = rootView;
    this.background = background;
    this.enableVideoCheckbox = enableVideoCheckbox;
    this.enableVideoLabel = enableVideoLabel;
    this.surfaceViewRenderer = surfaceViewRenderer;
  }

  @NonNull
  public static VideoPreviewBinding bind(@NonNull View rootView) {
    // Look up each required child view; stop at the first missing one.
    int id;
    // If several views are missing, the first in this order is reported. For example, missing
    // background and enable_video_label reports background.
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.enable_video_checkbox;
      MaterialCheckBox enableVideoCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (enableVideoCheckbox == null) {
        break missingId;
      }

      id = R.id.enable_video_label;
      MaterialTextView enableVideoLabel = ViewBindings.findChildViewById(rootView, id);
      if (enableVideoLabel == null) {
        break missingId;
      }

      id = R.id.surface_view_renderer;
      SurfaceViewRenderer surfaceViewRenderer = ViewBindings.findChildViewById(rootView, id);
      if (surfaceViewRenderer == null) {
        break missingId;
      }

      // The root cast to FrameLayout runs only once all four children exist, and it throws
      // ClassCastException for another root class.
      return new VideoPreviewBinding((FrameLayout) rootView, background, enableVideoCheckbox,
          enableVideoLabel, surfaceViewRenderer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static VideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false keeps the parent's layout params while inflate
    // returns the preview's own root.
    View root = inflater.inflate(R.layout.video_preview, parent, false);
    // When true, parent must be non-null, or addView throws NullPointerException.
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
