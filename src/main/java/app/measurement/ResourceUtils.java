/*
 * Resolves string resources by name. One helper finds which package owns the resources and falls
 * back to the app's own package name. The other helper looks up a string by name in a given
 * package and returns null when it is absent.
 */
package app.measurement;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.R;

public abstract class ResourceUtils {

    public static String getResourcePackageName2(Context context) {
        final String resourcePackageName;
        try {
            resourcePackageName = context.getResources().getResourcePackageName(R.string.a);
        } catch (Resources.NotFoundException ignored) {
            // If lookup of R.string.a fails, the caller still gets a usable package name.
            return context.getPackageName();
        }
        return resourcePackageName;
    }

    public static final String getStringResource(String name, Resources resources, String packageName) {
        String value = null;
        int identifier = resources.getIdentifier(name, "string", packageName);
        // getIdentifier returns 0 when no such string exists, so value stays null without calling
        // getString.
        if (identifier != 0) {
            try {
                value = resources.getString(identifier);
            } catch (Resources.NotFoundException ignored) {
                return null;
            }
        }
        return value;
    }
}
