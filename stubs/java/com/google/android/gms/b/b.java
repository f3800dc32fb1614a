// Stand-in for Play services' renamed app-indexing API: a names it; c.a and c.b start and end
// the view of an action for a connected client, which keeps what is being viewed.
package com.google.android.gms.b;

public class b {
    public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a("AppIndex.API");

    public static class c {
        public static void a(com.google.android.gms.common.api.c client, com.google.android.gms.b.a action) {
            if (client.e()) {
                client.viewed.add(action);
            }
        }

        public static void b(com.google.android.gms.common.api.c client, com.google.android.gms.b.a action) {
            client.viewed.remove(action);
        }
    }
}
