// Stand-in for Play services' app-invite API: AppInviteApi gives the invitation that started the
// activity.
package com.google.android.gms.appinvite;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class AppInvite {
    public static final Api API = new Api("AppInvite.API");

    public static class AppInviteApi {
        /** The invitation succeeds when the activity was started with a deep link (its intent's data). */
        public static PendingResult<AppInviteInvitationResult> getInvitation(
                GoogleApiClient client, Activity activity, boolean autoLaunchDeepLink) {
            // autoLaunchDeepLink is ignored, whereas the library starts the deep link's activity
            // when it is true.
            Intent intent = activity.getIntent();
            boolean hasDeepLink = intent != null && intent.getData() != null;
            return new PendingResult<>(
                    new AppInviteInvitationResult(new Status(hasDeepLink), hasDeepLink ? intent : null));
        }
    }
}
