// Stand-in for Play services' renamed app-invite reference: b(intent) gives the deep link.
package com.google.android.gms.appinvite;

import android.content.Intent;

public class d {
    public static String b(Intent intent) {
        return intent.getDataString();
    }
}
