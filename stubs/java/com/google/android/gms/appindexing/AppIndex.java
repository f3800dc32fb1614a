// Stand-in for Play services' app-indexing API: AppIndexApi starts and ends the view of an action
// for a connected client, which keeps what is being viewed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {
    public static final Api API = new Api("AppIndex.API");

    public static class AppIndexApi {
        /**
         * Returns nothing, where the library's start returns a pending status.
         */
        public static void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                client.viewed.add(action);
            }
        }

        public static void end(GoogleApiClient client, Action action) {
            client.viewed.remove(action);
        }
    }
}
