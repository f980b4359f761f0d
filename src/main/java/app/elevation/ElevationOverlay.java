package app.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Simple class for implementing elevation overlays. Reads its settings from theme attributes
 * and applies an overlay color to the surface color with an opacity based on {@code elevation}.
 */
public class ElevationOverlay {
    private final boolean enabled;
    private final int overlayColor;
    private final int surfaceColor;
    private final float displayDensity;

    public ElevationOverlay(Context context) {
        enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        // Used to convert the pixel elevation to dp in calculateOverlayAlpha.
        displayDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Returns if the {@code color} passed, made opaque, is equal to the {@code surfaceColor} of
     * this object.
     */
    private boolean isSurfaceColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
    }

    /**
     * Calculates the opacity of the overlay needed so it achieves the same appearance as an
     * elevated surface color with an opaque overlay.
     */
    public float calculateOverlayAlpha(float elevation) {
        // A non-positive density or elevation gives alpha 0, which also avoids dividing by zero.
        if (displayDensity <= 0 || elevation <= 0) {
            return 0f;
        }
        float dp = elevation / displayDensity;
        // Elevation is taken in pixels. For example, 16px at density 2 is 8dp, and log1p(8) ≈
        // 2.197 gives (4.5 * 2.197 + 2) / 100 ≈ 0.119.
        float alpha = (4.5f * (float) Math.log1p(dp) + 2f) / 100f;
        // The cap is reached only when log1p(dp) reaches about 21.8, which means dp is near 2.9e9.
        return Math.min(alpha, 1f);
    }

    /**
     * Overlays the given {@code color} by the given {@code elevation} with the set {@code
     * overlayColor}. The alpha channel of the given color is kept in the result.
     */
    public int compositeOverlay(int color, float elevation) {
        float alpha = calculateOverlayAlpha(elevation);
        // Read before compositing so the original alpha can be put back on the result.
        int backgroundAlpha = Color.alpha(color);

        int compositeColor = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), overlayColor, alpha);

        return ColorUtils.setAlphaComponent(compositeColor, backgroundAlpha);
    }

    /**
     * If enabled and the passed in {@code color} uses {@code surfaceColor}, this returns a
     * composited {@code color} (surface + overlay). Otherwise, simply return the passed in color.
     */
    public int applyOverlay(int color, float elevation) {
        // When disabled, or when the color differs from the surface color, the input is returned
        // unchanged.
        return enabled && isSurfaceColor(color) ? compositeOverlay(color, elevation) : color;
    }

    /** Returns whether or not the elevation overlay should be applied to surfaces */
    public boolean isEnabled() {
        return enabled;
    }
}
