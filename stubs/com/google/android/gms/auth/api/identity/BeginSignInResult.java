// Stand-in for Google Identity's BeginSignInResult (see Identity.kt): the PendingIntent to launch.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public class BeginSignInResult {
    private final PendingIntent pendingIntent;

    public BeginSignInResult(PendingIntent pendingIntent) { this.pendingIntent = pendingIntent; }

    public PendingIntent getPendingIntent() { return pendingIntent; }
}
