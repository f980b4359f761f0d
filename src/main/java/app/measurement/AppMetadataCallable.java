/*
 * Defers building a value until call() runs; each call wraps a new b1_2, made from the stored
 * source and app id, in a new l7_2 under the "internal.appMetadata" name.
 */
package app.measurement;

import com.google.android.gms.internal.measurement.l7_2;
import com.google.android.gms.measurement.internal.b1_2;
import com.google.android.gms.measurement.internal.f1_2;

import java.util.concurrent.Callable;

/** Callable producing the "internal.appMetadata" value for an app id. */
public final class AppMetadataCallable implements Callable {
    public final f1_2 metadataSource;
    public final String appId;

    public AppMetadataCallable(f1_2 metadataSource, String appId) {
        this.metadataSource = metadataSource;
        this.appId = appId;
    }

    @Override
    public final Object call() {
        // Both objects are created fresh on every call, so nothing is cached between calls.
        return new l7_2("internal.appMetadata", new b1_2(this.metadataSource, this.appId));
    }
}
