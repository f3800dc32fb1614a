// Stand-in for Play services' renamed app-invite API: b names it; c.a gives the invitation that
// started the activity.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class a {
    public static final com.google.android.gms.common.api.a b = new com.google.android.gms.common.api.a("AppInvite.API");

    public static class c {
        /** The invitation succeeds when the activity was started with a deep link (its intent's data). */
        public static com.google.android.gms.common.api.d<com.google.android.gms.appinvite.c> a(
                com.google.android.gms.common.api.c client, Activity activity, boolean autoLaunchDeepLink) {
            Intent intent = activity.getIntent();
            boolean hasDeepLink = intent != null && intent.getData() != null;
            return new com.google.android.gms.common.api.d<>(
                    new com.google.android.gms.appinvite.c(new Status(hasDeepLink), hasDeepLink ? intent : null));
        }
    }
}
