/*
 * Declares one callback that gets the Android Context and Intent being delivered.
 */
package app.measurement;

import android.content.Context;
import android.content.Intent;

public interface IntentReceiver {
    void onReceive(Context context, Intent intent);
}
