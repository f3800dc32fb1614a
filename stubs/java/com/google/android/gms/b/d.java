// Stand-in for Play services' renamed indexable thing: a name and a URL.
package com.google.android.gms.b;

import android.net.Uri;

public class d {
    public final String name;
    public final Uri url;

    private d(String name, Uri url) {
        this.name = name;
        this.url = url;
    }

    public static class a {
        private String name;
        private Uri url;

        /** Sets the name. */
        public a c(String name) {
            this.name = name;
            return this;
        }

        /** Sets the URL. */
        public a b(Uri url) {
            this.url = url;
            return this;
        }

        /** Builds the thing. */
        public d b() {
            return new d(name, url);
        }
    }
}
