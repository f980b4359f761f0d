/*
 * Holds typed references to a loading overlay's frame, text and progress bar, all found under a
 * given root view. Only bind builds an instance. It looks up the three children in order and
 * either constructs the binding or throws, naming the first absent id. The caller must therefore
 * pass a view whose layout is already inflated.
 */
package viewbinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import cz.talsator.annie3.R;

public final class LoadingBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout loading;

  @NonNull
  public final MaterialTextView loadingText;

  @NonNull
  public final ProgressBar progress;

  private LoadingBinding(@NonNull View rootView, @NonNull FrameLayout loading,
      @NonNull MaterialTextView loadingText, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.loading = loading;
    this.loadingText = loadingText;
    this.progress = progress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // If only progress is absent, id still holds R.id.progress when the break jumps out, so the
    // message ends in id/progress. A child that is present but of another class passes the null
    // check and instead fails with ClassCastException at its assignment.
    missingId: {
      id = R.id.loading;
      FrameLayout loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.loading_text;
      MaterialTextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      return new LoadingBinding(rootView, loading, loadingText, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
