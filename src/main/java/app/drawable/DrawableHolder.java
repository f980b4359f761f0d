package app.drawable;

import android.graphics.drawable.Drawable;

/**
 * Interface with set/get method for {@link Drawable}.
 */
public interface DrawableHolder {
    /**
     * Sets {@link Drawable}.
     *
     * @param drawable drawable
     */
    void setDrawable(Drawable drawable);

    /**
     * Gets {@link Drawable}.
     */
    Drawable getDrawable();
}
