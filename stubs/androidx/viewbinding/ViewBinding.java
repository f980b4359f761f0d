// Stand-in for androidx.viewbinding (no registry serves it): the interface that every generated
// view binding implements.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
