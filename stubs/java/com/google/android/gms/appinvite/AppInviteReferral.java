// Stand-in for Play services' app-invite referral: the deep link of an invitation intent.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class AppInviteReferral {
    public static String getDeepLink(Intent intent) {
        return intent.getDataString();
    }
}
